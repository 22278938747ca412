/*
 * Sorts look and feel entries by their look and feel names, case-sensitively, for the manager's
 * menu building.
 */
package com.lf.commons.lookandfeel;

import java.util.Comparator;

class LookAndFeelTitleComparator implements Comparator {

   final LookAndFeelManager manager;

   LookAndFeelTitleComparator(LookAndFeelManager m) {
      manager = m;
   }

   public int compareByTitle(final ThemedLookAndFeel obj1, final ThemedLookAndFeel obj2) {
      String val1 = obj1.getLookAndFeelName();
      String val2 = obj2.getLookAndFeelName();
      // compareTo is case-sensitive, so "Zeta" sorts before "alpha"; a null name throws
      // NullPointerException.
      return val1.compareTo(val2);
   }


   public boolean isNotNull(final ThemedLookAndFeel obj1) {
      return (obj1 != null);
   }

   public int compare(final Object obj1, final Object obj2) {
      return compareByTitle((ThemedLookAndFeel) obj1, (ThemedLookAndFeel) obj2);
   }
}
