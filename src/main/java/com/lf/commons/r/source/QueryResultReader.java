package com.lf.commons.r.source;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.table.DataTable;
import com.lf.commons.table.RowConverter;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Reads rows of a data query from a pooled connection in pages, with an optional count query for
 * the total. The open result set is the cursor; loadRows only walks forward from it.
 */
public class QueryResultReader implements DataTable {

  protected DatabaseConnector connector = null;

  protected String countQuery = null;
  protected String dataQuery = null;
  protected SQLProvider countProvider = null;
  protected SQLProvider dataProvider = null;

  protected ResultSet resultSet = null;
  /**
   * -1 means the count is not known yet; isEditable resets it so the next countRows runs the
   * count query again.
   */
  protected int totalCount = -1;
  /**
   * Index, counted from 1, of the last row handed out; -1 means no page has been read since the
   * query was opened.
   */
  protected int lastRowIndex = -1;
  protected int rowsRead = 0;
  protected boolean cancelled = false;
  /** Set when the result set has been read to its end; isEditable clears it. */
  protected boolean exhausted = false;
  protected RowConverter rowConverter = null;

  /**
   * Only allowed at design time; at run time a connector and query are required.
   */
  public QueryResultReader() throws InstantiationException {
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
  }

  public QueryResultReader(DatabaseConnector connector, String countQuery, String dataQuery) {
    if (connector == null || dataQuery == null)
      throw new NullPointerException();
    else if (!connector.isAvailable() || !connector.isConnected())
      throw new IllegalArgumentException("Connector must be available and connected");

    this.connector = connector;
    this.countQuery = countQuery;
    this.dataQuery = dataQuery;
  }

  public QueryResultReader(DatabaseConnector connector, SQLProvider countProvider, SQLProvider dataProvider) {
    if (connector == null || dataProvider == null)
      throw new NullPointerException();
    else if (!connector.isAvailable() || !connector.isConnected())
      throw new IllegalArgumentException("Connector must be available and connected");

    this.connector = connector;

    this.countProvider = countProvider;
    this.dataProvider = dataProvider;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    Connection connection = null;

    try {
      try {
        // The connection has to be taken before the result set and statement are closed, so it can
        // still be given back to the pool.
        connection = resultSet.getStatement().getConnection();
      } catch (Exception e) {
      }

      DBUtils.closeRSAndStatement(resultSet);
      if (connection != null)
        DBUtils.releaseConnectionFromPool(connector, connection);
    } catch (Exception e) {
    }
  }

  @Override
  public int getColumnCount() {
    try {
      // The columns of the data query, which is opened if it is not yet.
      if (resultSet == null && !isEditable()) return 0;

      return resultSet.getMetaData().getColumnCount();
    } catch (Exception e) {
      CommonsCore.logException(e);
    }

    return 0;
  }

  @Override
  public int countRows() {
    // The provider is asked on each call, so a changed count SQL is used after the next reset.
    if (countProvider != null) countQuery = countProvider.getSQLQuery();

    if (totalCount == -1 && countQuery != null) {
      ResultSet totalCountRS = null;
      Connection connection = null;

      try {
        connection = connector.getConnectionFromPool();
        totalCountRS = DBUtils.executeQuery(connection, countQuery);
        // Only the first column of the first row is read; an empty result leaves the count at -1.
        if (totalCountRS.next()) totalCount = totalCountRS.getInt(1);
      } catch (Exception e) {
        CommonsCore.logException(e);
      } finally {
        DBUtils.closeRSAndStatement(totalCountRS);
        // Runs even after a failure, so the pooled connection is always handed back.
        DBUtils.releaseConnectionFromPool(connector, connection);
      }
    }

    return totalCount;
  }

  @Override
  public Object[][] getCells(int columnMask, int rowMask) {
    // All rows, read from the start of the query; bit n of a mask keeps column or row n (from 0),
    // a mask of -1 keeps all.
    if (!isEditable()) return null;

    Object[][] rows = loadRows(1, -1);
    if (rows == null) return null;

    Vector cells = new Vector(0);
    for (int row = 0; row < rows.length; row++) {
      if (!isSelected(rowMask, row)) continue;

      Vector cell = new Vector(0);
      for (int column = 0; column < rows[row].length; column++)
        if (isSelected(columnMask, column)) cell.addElement(rows[row][column]);
      cells.addElement(cell.toArray());
    }

    return (Object[][]) cells.toArray(new Object[0][]);
  }

  private static boolean isSelected(int mask, int index) {
    return mask == -1 || (index < 32 && (mask >>> index & 1) == 1);
  }

  @Override
  public Object[][] loadRows(int fromRow, int toRow) {
    // Cleared first so an early null return reports no rows read.
    rowsRead = 0;

    // Opens the query if no result set is open yet; if that fails, nothing can be read.
    if (resultSet == null && !isEditable()) return null;

    CommonsCore.logMessage(Level.CONFIG, Utils.getCallingMethod(false)
        + ": read from " + fromRow + " to " + toRow);

    try {
      Object cell = null;
      int currentRowIndex = 0;

      // A page that does not follow the last one, or a first page past row 1, makes the query run
      // again, then skips rows forward; after a reopen, currentRowIndex counts from 0.
      if (lastRowIndex == -1 ? fromRow > 1 : fromRow != lastRowIndex + 1) {
        if (!isEditable()) return null;

        if (fromRow > 1) {
          while (resultSet.next()) {
            // For fromRow 5 this stops after row 4, so the next next() lands on row 5.
            if (++currentRowIndex >= fromRow - 1) break;
            else if (cancelled) return null;
          }

          // The result has fewer than fromRow - 1 rows.
          if (currentRowIndex != fromRow - 1) return null;

          CommonsCore.logMessage(Level.CONFIG, Utils.getCallingMethod(false)
              + ": moved to index " + fromRow);
        }
      } else {
        CommonsCore.logMessage(Level.CONFIG, Utils.getCallingMethod(false)
            + ": sequential read");

        // Sequential read: the cursor already sits after lastRowIndex, so counting goes on from
        // there.
        currentRowIndex = (lastRowIndex == -1 ? 0 : lastRowIndex);
      }

      int rowIndex = 0;
      Vector vector = new Vector(0);

      while (resultSet.next()) {
        currentRowIndex++;

        Object[] tupleData = DBUtils.convertTupleData(resultSet, null,
            connector);

        if (rowConverter != null) {
          Object[] sourceData = tupleData;
          tupleData = rowConverter.convertRow(tupleData);

          // A null from the converter drops the whole page, not just this row.
          if (tupleData == null) {
            String rowSpec = StringUtils2.join(sourceData, ", ", -1);
            System.err.println("Converter error for row " + currentRowIndex
                + ": " + rowSpec);

            return null;
          }
        }

        vector.addElement(tupleData);
        rowIndex++;
        rowsRead = rowIndex;

        // currentRowIndex is an absolute row number, so toRow is compared as a row number, not as
        // a page size.
        if (toRow != -1 && currentRowIndex >= toRow) break;
        else if (cancelled) return null;
      }

      // Only a read that stopped short of toRow has reached the end of the result set.
      exhausted = (toRow == -1 || currentRowIndex < toRow);

      int rowCount = vector.size();
      int columnCount = (rowCount < 1 ? 0
          : ((Object[]) vector.elementAt(0)).length);
      Object[][] cells = new Object[rowCount][columnCount];

      for (int i = 0; i < rowCount; i++)
        System.arraycopy(vector.elementAt(i), 0, cells[i], 0, columnCount);

      vector.removeAllElements();

      lastRowIndex = currentRowIndex;
      // For fromRow 11 with 10 rows read, lastRowIndex is 20 and rowsRead is 10.
      rowsRead = (lastRowIndex - fromRow + 1);

      return cells;
    } catch (Exception e) {
      CommonsCore.logException(e);
    }

    return null;
  }

  @Override
  public boolean isEditable() {
    CommonsCore.logMessage(Level.CONFIG, Utils.getCallingMethod(false));

    // The resets come before the reopen, so a failed reopen still means the next loadRows treats
    // it as a fresh start.
    totalCount = -1;
    lastRowIndex = -1;
    exhausted = false;

    Connection connection = null;

    try {
      try {
        connection = resultSet.getStatement().getConnection();
      } catch (Exception e) {
      }

      DBUtils.closeRSAndStatement(resultSet);
      if (connection != null)
        DBUtils.releaseConnectionFromPool(connector, connection);
    } catch (Exception e) {
    }

    Connection dataConnection = null;

    try {
      // This connection stays out of the pool until the result set is closed here or in finalize.
      dataConnection = connector.getConnectionFromPool();

      if (dataProvider != null) dataQuery = dataProvider.getSQLQuery();

      resultSet = DBUtils.executeQuery(dataConnection, dataQuery);

      return true;
    } catch (Exception e) {
      if (dataConnection != null)
        DBUtils.releaseConnectionFromPool(connector, dataConnection);
    }

    return false;
  }

  @Override
  public boolean isMultiSelect() {
    if (countProvider != null) countQuery = countProvider.getSQLQuery();

    return (countQuery != null);
  }

  @Override
  public int getRowCount() {
    // The number of rows in the last page returned by loadRows.
    return rowsRead;
  }

  @Override
  public void setEditable(boolean flag) {
    // The rows of a query result are only read here, so there is nothing to set.
  }

  @Override
  public boolean hasSelection() {
    // A reader holds no selection.
    return false;
  }

  @Override
  public int getPriority() {
    // Counted up while loadRows reads, so a running load shows its progress.
    return rowsRead;
  }

  @Override
  public boolean isExhausted() {
    return exhausted;
  }

  @Override
  public void setRunning(boolean flag) {
    this.cancelled = flag;
  }

  @Override
  public void setRowConverter(RowConverter converter) {
    this.rowConverter = converter;
  }

}
