package com.lf.commons.db.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The rules the updater rests on: which actions an update XML yields for a version range, and how
 * a command text is split into statements.
 */
public class DatabaseUpdateTest
{
	/** A condition that refuses every target (named in update_test.xml). */
	public static class Refuse implements UpdateCondition
	{
		@Override
		public boolean allow(ConditionTarget target, DatabaseUpdater updater)
		{
			return false;
		}
	}

	/**
	 * Public and static so other tests can read the same update_test.xml fixture.
	 */
	public static DatabaseUpdate load() throws Exception
	{
		DatabaseUpdate update = new DatabaseUpdate();
		try (InputStream in = DatabaseUpdateTest.class.getResourceAsStream("/com/lf/commons/db/update_test.xml"))
		{
			update.read(in);
		}
		return update;
	}

	@Test
	void actionsBetweenVersionsInDocumentOrder() throws Exception
	{
		DatabaseUpdate update = load();
		assertEquals("1.1", update.getFinalVersion());
		// from "0" (no version yet): everything up to the target
		assertEquals("[1.0, 1.1]", Arrays.toString(Arrays.stream(update.getActionsForVersionID("0", "1.1")).map(UpdateAction::getVersionID).toArray()));
		// from 1.0: only the later ones
		assertEquals("[1.1, 1.2]", Arrays.toString(Arrays.stream(update.getActionsForVersionID("1.0", "1.2")).map(UpdateAction::getVersionID).toArray()));
		// In the 1.1 action the second group carries the Refuse condition; the class name is kept
		// exactly as written in the XML.
		SQLGroup refused = (SQLGroup) update.getActionsForVersionID("1.0", "1.1")[0].getGroups()[1];
		assertArrayEquals(new String[] { Refuse.class.getName() }, refused.getConditionClasses());
		// A target version that no action in the document names is rejected.
		assertThrows(IllegalArgumentException.class, () -> update.getActionsForVersionID("0", "9.9"));
	}

	@Test
	void commandTextIsSplitIntoStatements() throws Exception
	{
		SQLCommand create = ((SQLGroup) load().getAllActions()[0].getGroups()[0]).getSQLCommands()[0];
		String[] commands = create.getCommands();
		// The first command text of the first group holds two statements, split at the semicolons
		// between them.
		assertEquals(2, commands.length);
		assertEquals("create table CUSTOMER (CUID int not null primary key, CUNAME varchar(40))", commands[0]);
		// a single command keeps inner semicolons and only loses the trailing one
		assertArrayEquals(new String[] { "insert into T values ('a;b')" },
				new SQLCommand(null, true, false, null, null, null, null, " insert into T values ('a;b');\n", null).getCommands());
	}
}
