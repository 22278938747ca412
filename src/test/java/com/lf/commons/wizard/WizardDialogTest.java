/*
 * Checks how WizardDialog moves between pages. The first test scripts a full run: Gui.whenShowing
 * sets up steps that act on the shown dialog, while execute shows it and returns the button that
 * closed it. The script records states in a list that is checked after the run. The second test
 * checks that pages chained with setNextPage give a static mode with a fixed sequence. The third
 * checks that a branching start page, set after a linear one, makes Next follow the chosen item.
 */
package com.lf.commons.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.Gui;
import com.lf.commons.wizard.page.CheckBoxPage;
import com.lf.commons.wizard.page.RadioButtonPage;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/**
 * The wizard framework: a branching page leads to the page of the chosen item, Back returns to
 * it, and Next or Finish stay off until a page's input is valid.
 */
class WizardDialogTest {

  @Test
  void pagesFollowTheChoiceAndFinishNeedsASelection() {
    Gui.workspace();
    // The wizard needs a Frame as owner, taken from the window that holds the shared owner panel.
    Frame owner = (Frame) DialogUtils.getWindowParent(Gui.ownerPanel());
    WizardDialog wizard = new WizardDialog(owner);

    CheckBoxPage pageA = new CheckBoxPage();
    pageA.addItem("x", "X");
    pageA.addItem("y", "Y");
    // With a minimum of 1, Finish stays off on pageA until a box is ticked; the entries at indexes
    // 2 and 3 of seen check this.
    pageA.setMinimumSelection(1);
    CheckBoxPage pageB = new CheckBoxPage();
    // A minimum of 0 lets Finish be on as soon as pageB is shown, which the final click relies on.
    pageB.setMinimumSelection(0);
    RadioButtonPage start = new RadioButtonPage();
    start.addItem("a", "A", pageA);
    start.addItem("b", "B", pageB);
    wizard.setStartingPage(start);

    // Index 0 holds Next before any choice, 1 the page after Next, 2 and 3 Finish before and after
    // ticking "y", 4 the page after Back, 5 the page after the second Next, and 6 that page's
    // previous page.
    List<Object> seen = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(WizardDialog.class, w -> {
      Gui.edt(() -> seen.add(w.getButtonNext().isEnabled()));                       // nothing chosen
      Gui.edt(() -> Gui.named(start, JRadioButton.class, "a").setSelected(true));
      Gui.click(w.getButtonNext(), "Next");
      Gui.edt(() -> {
        seen.add(w.getCurrentPage());
        seen.add(w.getButtonFinish().isEnabled());                                  // no box ticked
        Gui.named(pageA, JCheckBox.class, "y").setSelected(true);
        seen.add(w.getButtonFinish().isEnabled());
      });
      Gui.click(w.getButtonBack(), "Back");
      Gui.edt(() -> {
        seen.add(w.getCurrentPage());
        Gui.named(start, JRadioButton.class, "b").setSelected(true);
      });
      Gui.click(w.getButtonNext(), "Next");
      Gui.edt(() -> {
        seen.add(w.getCurrentPage());
        seen.add(w.getPreviousPage());
      });
      Gui.click(w.getButtonFinish(), "Finish");
    });

    // The script clicks Finish on the last page, so execute must report BUTTON_FINISH.
    assertEquals(WizardDialog.BUTTON_FINISH, wizard.execute());
    script.done();
    assertEquals(false, seen.get(0));
    assertSame(pageA, seen.get(1));
    assertEquals(false, seen.get(2));
    assertEquals(true, seen.get(3));
    assertSame(start, seen.get(4));
    assertSame(pageB, seen.get(5));
    assertSame(start, seen.get(6));
    // The ticked "y" stays in pageA's configuration even though the run went back and finished on
    // pageB.
    assertArrayEquals(new String[] {"y"}, (String[]) pageA.getConfiguration().getObject(CheckBoxPage.VARIABLE, String[].class));
    // The radio page keeps only the last choice, "b", not the earlier "a".
    assertEquals("b", start.getConfiguration().getObject(RadioButtonPage.VARIABLE, String.class));
  }

  @Test
  void singleSuccessorsGiveAStaticSequence() {
    Gui.workspace();
    WizardDialog wizard = new WizardDialog((Frame) DialogUtils.getWindowParent(Gui.ownerPanel()));
    CheckBoxPage first = new CheckBoxPage();
    CheckBoxPage second = new CheckBoxPage();
    first.setNextPage(second);
    wizard.setStartingPage(first);
    // The test reads mode and sequence as fields directly, which works because it sits in the
    // wizard's own package.
    assertEquals(WizardDialog.MODE_STATIC, wizard.mode);
    // The sequence is copied into an ArrayList so that equals compares it with List.of whatever
    // collection type it has.
    assertEquals(List.of(first, second), new ArrayList<>(wizard.sequence));
  }

  @Test
  void aBranchingStartAfterALinearOneFollowsTheChoice() {
    Gui.workspace();
    WizardDialog wizard = new WizardDialog((Frame) DialogUtils.getWindowParent(Gui.ownerPanel()));
    CheckBoxPage first = new CheckBoxPage();
    CheckBoxPage second = new CheckBoxPage();
    first.setNextPage(second);
    // This linear start is replaced by the branching page below; the test checks that the new
    // start wins.
    wizard.setStartingPage(first);

    CheckBoxPage pageA = new CheckBoxPage();
    pageA.setMinimumSelection(0);
    RadioButtonPage start = new RadioButtonPage();
    start.addItem("a", "A", pageA);
    // Item "b" leads to a page that belonged to the earlier static sequence, which is left in
    // place while "a" is the one chosen.
    start.addItem("b", "B", second);
    wizard.setStartingPage(start);

    List<Object> seen = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(WizardDialog.class, w -> {
      Gui.edt(() -> Gui.named(start, JRadioButton.class, "a").setSelected(true));
      Gui.click(w.getButtonNext(), "Next");
      Gui.edt(() -> seen.add(w.getCurrentPage()));
      Gui.click(w.getButtonFinish(), "Finish");
    });

    int exit = wizard.execute();
    script.done();
    assertEquals(WizardDialog.BUTTON_FINISH, exit);
    assertSame(pageA, seen.get(0), "Next leads to the page of the chosen item");
  }
}
