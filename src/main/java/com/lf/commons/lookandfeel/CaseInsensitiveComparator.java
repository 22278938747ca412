/*
 * Orders strings without regard to case by comparing upper-cased copies; the manager's menu code
 * uses it to sort group names.
 */
package com.lf.commons.lookandfeel;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {

   final LookAndFeelManager manager;

   CaseInsensitiveComparator(LookAndFeelManager m) {
      manager = m;
   }

   public int compareIgnoreCase(final String val1, final String val2) {
      // For example, "metal" and "Metal" compare as 0; a null argument throws
      // NullPointerException.
      return val1.toUpperCase().compareTo(val2.toUpperCase());
   }

   public boolean isNotNull(final ThemedLookAndFeel obj1) {
      return (obj1 != null);
   }

   public int compare(final Object obj1, final Object obj2) {
      return compareIgnoreCase((String) obj1, (String) obj2);
   }

}
