package com.lf.commons.db.exchange;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.graph.AdjacencyGraph;
import com.lf.commons.graph.DependencyGraphBuilder;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.License2;
import com.lf.commons.mail.NetUtils;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.UnresolvedTable;
import com.lf.commons.util.Utils;
import com.lf.commons.xml.AbstractXmlDocument;

import java.beans.Beans;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;

@SQL(value = {
        @SQL.Statement(id = "FETCH_ALL_COUNT", value = "select count(*) as COUNT from %table% %where%",
                rpatterns = "%table%,%where%", rvalues = "%BATTMANDATA%.MYBATTERY,WHERE MYID=1", replace = true),
        @SQL.Statement(id = "FETCH_ALL", value = "select %table%.* from %table% %where% %order%", rpatterns = "%table%,%where%,%order%",
                rvalues = "%BATTMANDATA%.MYBATTERY,WHERE MYID=1,ORDER BY MYID", replace = true),
        @SQL.Statement(id = "FETCH_MAX_VALUE", value = "select coalesce(max(%field%),-1) as MAXVAL from %table% %where%",
                rpatterns = "%table%,%where%,%field%", rvalues = "%BATTMANDATA%.MYBATTERY,WHERE MYID=1,MYID", replace = true)
})
/**
 * XML document for database data including content of database tables<br>
 * Instances of this objects are capable of writing database tables to XML or reading database tables from XML. Furthermore, a variety of helper methods
 * are provided to read or write elements as part of a bigger hierarchy. The mandatory part are:
 * <ul>  
 * <li>table data in &lt;tabledata&gt;&lt;table&gt;,&lt;columns&gt; and &lt;row&gt;,&lt;field&gt; nodes
 * </ul>
 * The following parameters are applicable: 
 * <ul> 
 * <li>PARAM_ENCODING: encoding char set
 * <li>PARAM_WRITE_COMMENT: comment written at the top of the document
 * <li>PARAM_WRITE_LINE_SEPARATOR: string to separate lines for formatting, {@link com.lf.commons.util.Utils#LINE_SEPARATOR} is recommended.
 * For readable Unix files use "\n". 
 * <li>PARAM_WRITE_INDENTATION: charaters to indent two paths of the node tree.
 * </ul>
 */
/*
 * Implementation of the BACKUP FORMAT:
 *
 * The file contains the following information: 
 *  1) Application meta data
 *     -Application name, id, version
 *     -Build number, creation date, locale, pattern
 *     -Copyright string, homepage URL, schema version
 *  2) License meta data
 *     -Product type, license type, users, id, date
 *  3) database meta data
 *     -Database connection name
 *     -DBMS server host / IP / port
 *     -DBMS name and version
 *     -Name of used JDBC driver class, name/version OF this JDBC driver
 *  4) database contents
 *     -List of database tables with schemas/table/column/data types and lengths
 *     -Contents of thse tables as tuples of field values (counted)
 *  
 */
public class DatabaseData extends AbstractXmlDocument {

    /**
     * Default resource identifier for the DTD used by the database data XML file
     */
    public static final String DATABASE_DATA_DTD = "database_data.dtd";

    /**
     * Root node name of the database data XML file
     */
    public static final String DATABASE_DATA_DOCNAME = "database_data";

    /**
     * Default encoding used by the database data XML file; should not be changed!
     */
    public static final String BACKUP_XML_ENCODING = "UTF-8";

    // DatabaseConnector being connected
    protected DatabaseConnector connector = null;

    // List of all schemas from inspectedSchemas to be copied into this document. The list data contents{schemaName,includeFilter,excludeFilter}
    // (filters may be null)
    protected Vector exportSchemas = null;

    // Map from table names to where clauses applying to each table to export.
    // Example: "COMPANY", "NAME like 'XYZ' AND YEAR = '2006'"
    protected Map whereClauses = null;

    // List of all schemas to be inspected for tables to export
    protected String[] inspectedSchemas = null;
    // application info written to the application block
    protected ApplicationInfo deployProps = null;
    // optional license info written to the license block
    protected License2 licenseManager = null;
    // if true, write server host, IP and port
    protected boolean dbServerData = true;
    // if true, write DBMS product name and version
    protected boolean dbProductData = true;
    // if true, write JDBC driver name, class and version
    protected boolean dbDriverData = true;

    //Reference to a looping task (eg. a thread) in order to provide some output and progress
    protected BackgroundTask bgTask = null;

    @Translations(entries = { @TranslationEntry(key = "COMMENT_BACKUP", value = "Content ist strictly confidential. Do not alter data contained herein!"),
                              @TranslationEntry(key = "STATUS_APPLICATION", value = "Writing application data"),
                              @TranslationEntry(key = "STATUS_LICENSE", value = "Writing license info"),
                              @TranslationEntry(key = "STATUS_SERVER", value = "Writing server info"),
                              @TranslationEntry(key = "STATUS_PRODUCT", value = "Writing product info"),
                              @TranslationEntry(key = "STATUS_DRIVER", value = "Writing driver info"),
                              @TranslationEntry(key = "STATUS_GRAPH", value = "Analyzing schema tables"),
                              @TranslationEntry(key = "STATUS_TABLE", value = "Writing contents of table %table% (%count% datasets)") })
    /**
     * Instantiates a new empty DatabaseData document which cannot be used for reading any data.
     * This constructor is only to be used at design time, otherwise an InstantiationException is thrown.
     * @throws InstantiationException if this constructor is used outside design time. Use the other constructor instead.
     */
    public DatabaseData() throws InstantiationException {
        super();
        // Only design tools may build an empty instance; at run time this throws.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Instantiates a new DatabaseData document containing meta information about the database.
     * @param connector DatabaseConnector being up and running
     * @param exportSchemas List of all schemas to actually export to the document specified as a vector of string arrays {schemaName,includeFilter,excludeFilter}
     * @param whereClauses Optional restriction to table rows as map {{tableName,whereClause},...}. Not existing keys will be ignored
     * @param inspectedSchemas List of schema names pointing to a schema a data base user has access 
     * @param deployProps application info written to the application block, ignored if null
     * @param licenseManager license info written to the license block, ignored if null
     * @param dbServerData if true, add information what server is used, ignored otherwise
     * @param dbProductData if true, add information what DBMS product is used, ignored otherwise
     * @param dbDriverData if true, add information what JBDC driver is used, ignored otherwise
     * @param bgTask Optional reference to a long-running process to report changes (status messages, progress counters) to
     */
    public DatabaseData(final DatabaseConnector connector,
                        final Vector exportSchemas,
                        final Map whereClauses,
                        final String[] inspectedSchemas,
                        final ApplicationInfo deployProps,
                        final License2 licenseManager,
                        boolean dbServerData,
                        boolean dbProductData,
                        boolean dbDriverData,
                        final BackgroundTask bgTask) {

        // The DTD is looked up as a resource next to ResourceLocator, not next to this class.
        super(ResourceLocator.class.getResource(DATABASE_DATA_DTD), DATABASE_DATA_DOCNAME);

        // check
        if (!connector.isConnected()) {
            // A connector that is not connected is rejected here, so the write methods can use its
            // default connection directly.
            throw new IllegalArgumentException("Database connection must be up and running");
        }
        if (exportSchemas.isEmpty()) {
            throw new IllegalArgumentException("At least one export schema needs to be specified");
        }
        if (inspectedSchemas.length == 0) {
            throw new IllegalArgumentException("At least one inspected schema needs to be specified");
        }

        this.connector = connector;
        this.exportSchemas = exportSchemas;
        this.whereClauses = whereClauses;
        this.inspectedSchemas = inspectedSchemas;
        this.deployProps = deployProps;
        this.licenseManager = licenseManager;
        this.dbServerData = dbServerData;
        this.dbProductData = dbProductData;
        this.dbDriverData = dbDriverData;

        this.bgTask = bgTask;
    }

    /**
     * Reads the &lt;application&gt; block containing meta information about the application.<br><br>
     * Example: <br>
     * <code> &lt;application&gt;<br>
     *   &lt;version&gt; &lt;![CDATA[ <b>1.0</b> ]]&gt; &lt;/version&gt;<br>
     *   &lt;build&gt; &lt;![CDATA[ <b>198939</b> ]]&gt; &lt;/build&gt;<br>
     * &lt;/application&gt;
     * </code>
     * @return JDOM element representing the desired XML block
     */
    public Element readApplicationBlock() {
        return super.readBlock(reader, "application");
    }

    /**
     * Reads the &lt;license&gt; block containing license information.<br><br>
     * Example: <br>
     * <code> &lt;license&gt;<br>
     *   &lt;users&gt; &lt;![CDATA[ <b>6</b> ]]&gt; &lt;/users&gt;<br>
     * &lt;/license&gt;
     * </code>
     * @return JDOM element representing the desired XML block
     */
    public Element readLicenseBlock() {
        return super.readBlock(reader, "license");
    }

    /**
     * Reads the &lt;database&gt; block containing meta information about the database.<br><br>
     * Example: <br>
     * <code> &lt;database&gt;<br>
     *   &lt;product&gt;<br>
     *     &lt;name&gt; &lt;![CDATA[ <b>Oracle</b> ]]&gt; &lt;/name&gt;<br>
     *     &lt;version&gt; &lt;![CDATA[ <b>9</b> ]]&gt; &lt;/version&gt;<br>
     *   &lt;/product&gt;...<br>
     * &lt;/database&gt;
     * </code>
     * @return JDOM element representing the desired XML block
     */
    public Element readDatabaseBlock() {
        return super.readBlock(reader, "database");
    }

    /**
     * Reads the &lt;tabledata&gt; element holding the total count of tables and rows.<br><br>
     * Example: <br>
     * <code> &lt;tabledata tables=\"8\" rows=\"36\"/&gt;<br>
     * </code>
     * @return JDOM element representing the desired XML element
     */
    public Element readElementTabledata() {
        return super.readElement(reader, "tabledata");
    }

    /**
     * Reads a &lt;table&gt; element holding the name, schemas, sequence info and row count of a table.<br><br>
     * Example: <br>
     * <code> &lt;table name=\"KUNDEN\" count=\"17\"/&gt;<br>
     * </code>
     * @return JDOM element representing the desired XML element
     */
    public Element readElementTable() {
        return super.readElement(reader, "table");
    }

    /**
     * Reads the &lt;columns&gt; block of a table.
     * @return JDOM element representing the desired XML block
     */
    public Element readColumnsBlock() {
        return super.readBlock(reader, "columns");
    }

    /**
     * Reads a &lt;row&gt; block of a table.
     * @return JDOM element representing the desired XML block
     */
    public Element readRowBlock() {
        return super.readBlock(reader, "row");
    }

    /**
     * Writes the entire database document to stream, containing information about it's table definitions.
     * @param stream OutputStream to write to
     * @param params Properties containing parameter keys (example: PARAM_WRITE_LINE_SEPARATOR)
     * @throws XMLStreamException If writing the document failed
     */
    @Override
    public void write(OutputStream stream, Properties params) throws XMLStreamException {

        // setup time
        String format = "EEE MMM dd HH:mm:ss zzz yyyy";
        // Date, locale and pattern attributes are written together so a reader can parse the date
        // with the same English pattern.
        String locale = "en";
        SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale(locale));

        super.evaluateWriteParams(params);

        // set up the Stax API
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, writeEncoding);

        // set up document header
        writer.writeStartDocument(writeEncoding, "1.0");
        // Line separators and comments are written as plain characters because the Stax writer
        // does no formatting itself.
        writer.writeCharacters(writeLineSeparator + writeLineSeparator);
        if (writeComment != null) {
            writer.writeComment(writeLineSeparator + writeComment + writeLineSeparator);
            writer.writeCharacters(writeLineSeparator + writeLineSeparator);
        }

        // write docname node with attributes
        super.writeElement(writer, docname, 0, null, new String[][] { { "version", "1.0" }, { "date", sdf.format(new Date()) },
                                                                      { "locale", locale }, { "pattern", format } });

        // write all components as blocks    
        if (deployProps != null) {
            writeApplicationBlock(writer);
        }
        // The backup check always reads a license block, so it is written for any license
        // manager, with empty values when no license is loaded.
        if (licenseManager != null) {
            writeLicenseBlock(writer);
        }
        // The database block is left out entirely when all three flags are false.
        if (dbServerData || dbProductData || dbDriverData) {
            writeDatabaseBlock(writer);
        }
        writeTableData(writer);

        // end document
        writer.writeEndDocument();
        // This separator follows the end of the document, giving the file a trailing newline.
        writer.writeCharacters(writeLineSeparator);
        writer.flush();
        writer.close();
    }

    // writes BACKUP PROPERTY SET about the application to database backup 
    private void writeApplicationBlock(final XMLStreamWriter writer) throws XMLStreamException {

        setMessageLine(CommonsCore.getText(DatabaseData.class, "STATUS_APPLICATION"));

        super.writeElement(writer, "application", 1, null, null);
        super.writeElement(writer, "name", 2, deployProps.getApplication(), null);
        super.writeElement(writer, "id", 2, deployProps.getId(), null);
        super.writeElement(writer, "version", 2, deployProps.getVersion(), null);
        super.writeElement(writer, "build", 2, deployProps.getBuild(), new String[][] { { "date", deployProps.getDateString() },
                                                                                        { "locale", deployProps.getDateLocale() },
                                                                                        { "pattern", deployProps.getDatePattern() } });
        super.writeElement(writer, "copyright", 2, deployProps.getCopyright(), null);
        // A missing homepage throws NullPointerException and aborts the whole write.
        super.writeElement(writer, "homepage", 2, Objects.requireNonNull(deployProps.getHomepage()).toString(), null);
        super.writeElement(writer, "schema_version", 2, deployProps.getSchemaVersion(), null);
        super.writeEndElement(writer, 1);
    }

    //  writes BACKUP PROPERTY SET about the license to database backup
    private void writeLicenseBlock(final XMLStreamWriter writer) throws XMLStreamException {

        // EVERYTHING IS SPECIFIED AS <key> => <value>

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String val = null;

        setMessageLine(CommonsCore.getText(DatabaseData.class, "STATUS_LICENSE"));

        super.writeElement(writer, "license", 1, null, null);
        val = licenseManager.getProductType();
        if (val == null) {
            val = "";
        }
        super.writeElement(writer, "product_type", 2, val, null);
        val = licenseManager.getType();
        if (val == null) {
            val = "";
        }
        super.writeElement(writer, "type", 2, val, null);
        int users = licenseManager.getUsers();
        // A user count of -1 is written as an empty value.
        val = ((users != -1) ? String.valueOf(users) : "");
        super.writeElement(writer, "users", 2, val, null);
        val = licenseManager.getId();
        if (val == null) {
            val = "";
        }
        super.writeElement(writer, "id", 2, val, null);
        Date date = licenseManager.getDate();
        val = ((date != null) ? sdf.format(date) : "");
        super.writeElement(writer, "date", 2, val, null);
        super.writeEndElement(writer, 1);
    }

    // writes DATABASE  information to XML
    private void writeDatabaseBlock(final XMLStreamWriter writer) {

        // Any failure in this block is only logged, so the database block may be partial while
        // the write goes on; a started database block is closed.
        boolean started = false;
        try {
            DatabaseMetaData dmd = connector.getDefaultConnection().getMetaData();
            DatabaseConnection dbc = connector.getDatabaseManager().getDatabaseConnection(connector);

            // write block
            super.writeElement(writer, "database", 1, null, (dbc != null ? new String[][] { { "name", dbc.getName("") } } : null));
            started = true;

            // write server nodes
            if (dbServerData) {

                setMessageLine(CommonsCore.getText(DatabaseData.class, "STATUS_SERVER"));

                String val1 = connector.getParamDatabaseHost(), val2 = NetUtils.getHostIp(val1), val3 = connector.getParamDatabasePort();
                // The server element is written only if at least one of host, IP or port is known.
                if (val2 != null || val1 != null || val3 != null) {
                    super.writeElement(writer, "server", 2, null, null);
                    if (val1 != null) {
                        super.writeElement(writer, "hostname", 3, val1, null);
                    }
                    if (val2 != null) {
                        super.writeElement(writer, "ip", 3, val2, null);
                    }
                    if (val3 != null) {
                        super.writeElement(writer, "port", 3, val3, null);
                    }
                    super.writeEndElement(writer, 2);
                }
            }

            // write product name and version nodes
            if (dbProductData) {

                setMessageLine(CommonsCore.getText(DatabaseData.class, "STATUS_PRODUCT"));

                String val1 = dmd.getDatabaseProductName(), val2 = dmd.getDatabaseProductVersion(), val3 = String.valueOf(dmd.getDatabaseMinorVersion()),
                        val4 = String.valueOf(dmd.getDatabaseMajorVersion());
                super.writeElement(writer, "product", 2, null, null);
                if (val1 != null) {
                    super.writeElement(writer, "name", 3, val1, null);
                }
                if (val2 != null) {
                    super.writeElement(writer, "version", 3, val2, null);
                }
                // Minor and major versions are ints and always written.
                super.writeElement(writer, "minor_version", 3, val3, null);
                super.writeElement(writer, "major_version", 3, val4, null);
                super.writeEndElement(writer, 2);
            }

            // write driver name, class and version nodes
            if (dbDriverData) {

                setMessageLine(CommonsCore.getText(DatabaseData.class, "STATUS_DRIVER"));

                String val1 = dmd.getDriverName(), val2 = connector.getDriverName(), val3 = dmd.getDriverVersion(),
                        val4 = String.valueOf(dmd.getDriverMinorVersion()), val5 = String.valueOf(dmd.getDriverMajorVersion());
                super.writeElement(writer, "driver", 2, null, null);
                if (val1 != null) {
                    super.writeElement(writer, "name", 3, val1, null);
                }
                if (val2 != null) {
                    super.writeElement(writer, "class", 3, val2, null);
                }
                if (val3 != null) {
                    super.writeElement(writer, "version", 3, val3, null);
                }
                super.writeElement(writer, "minor_version", 3, val4, null);
                super.writeElement(writer, "major_version", 3, val5, null);
                super.writeEndElement(writer, 2);
            }

            // end block
            started = false;
            super.writeEndElement(writer, 1);
        }
        catch (Exception exc) {
            CommonsCore.logException(exc);
            if (started) {
                try {
                    super.writeEndElement(writer, 1);
                }
                catch (XMLStreamException exc2) {
                    CommonsCore.logException(exc2);
                }
            }
        }
    }

    //  writes all tabledata
    private void writeTableData(final XMLStreamWriter writer) throws XMLStreamException {

        long rows = 0;
        long totalrows = 0;
        Vector exportTables = new Vector(0);
        Vector columns = null;
        String schema = null;
        String table = null;
        String where = null;
        String sql = null;
        boolean checkException = false;
        Vector allConnections = new Vector(0);
        ResultSet rs = null;
        Hashtable exportCount = null;

        try {
            Connection dbc = connector.getDefaultConnection();
            for (int i0 = 0, i1 = inspectedSchemas.length; i0 < i1; i0++) {

                String defaultSchema = inspectedSchemas[i0];
                schema = connector.getUsedSchema(defaultSchema);
                if (allConnections.contains(schema)) {
                    continue;
                }
                Vector tableDefs = DBUtils.extractSchemaTables(connector, dbc, schema, null, null);
                if (tableDefs != null) {
                    for (Iterator it0 = tableDefs.iterator(); it0.hasNext();) {
                        DBTableDef tbdef = (DBTableDef) it0.next();
                        tbdef.setDefaultSchema(defaultSchema);
                        exportTables.addElement(tbdef);
                    }
                    tableDefs.removeAllElements();
                }
                // A schema reached by several inspected names is scanned only once, so its tables
                // are not listed twice; the first inspected name wins as default schema.
                allConnections.addElement(schema);
            }

            // count rows of exported tables
            exportCount = new Hashtable(0);
            for (int i0 = 0, i1 = exportTables.size(); i0 < i1; i0++) {

                DBTableDef tbdef = (DBTableDef) exportTables.elementAt(i0);
                schema = tbdef.getSchema();
                table = tbdef.getTable();
                if (checkExportTable(schema, table)) {

                    where = getWhereClause(schema, table);
                    sql = CommonsCore.getSqlStatement(DatabaseData.class, "FETCH_ALL_COUNT", connector);
                    // The pattern is a regex with a group, so schema and table names go into the
                    // replacement string quoted; a '$' or '\' in them is taken literally.
                    sql = sql.replaceAll("(%table%)", Matcher.quoteReplacement(schema + connector.getSchemaSeparator() + table));
                    // With no where clause the placeholder becomes empty and the statement counts
                    // every row of the table.
                    sql = sql.replaceAll("(%where%)", Matcher.quoteReplacement(where != null ? where : ""));
                    rs = DBUtils.executeQuery(dbc, sql);
                    int count;
                    if (rs.next()) {
                        count = rs.getInt("COUNT");
                    }
                    else {
                        count = 0;
                    }
                    DBUtils.closeRSAndStatement(rs);
                    // The total is written as the "rows" attribute before any row is written and
                    // is the upper bound passed to the progress counter, so counts and exported
                    // rows can differ if the table changes in between.
                    totalrows += count;

                    exportCount.put(schema + connector.getSchemaSeparator() + table, new Integer(count));
                }
            }

            //------------------- /physical export starts here -----------------

            super.writeElement(writer, "tabledata", 1, null, new String[][] { { "tables", String.valueOf(countExportTables(exportTables)) },
                                                                              { "rows", String.valueOf(totalrows) } });

            // analyze dependencies
            setMessageLine(CommonsCore.getText(DatabaseData.class, "STATUS_GRAPH"));

            // Tables are sorted by their dependencies so referenced tables come before the tables
            // that point to them in the file.
            AdjacencyGraph graph = DependencyGraphBuilder.buildGraph(exportTables);
            graph.printAdjacency();

            // check unresolved
            Vector v = new Vector(Arrays.asList(graph.getAllVertices()));
            for (int i0 = 0, i1 = v.size(); i0 < i1; i0++) {
                Object val = v.elementAt(i0);
                // A node that is an UnresolvedTable has no definition among the exported tables,
                // and the export stops with an exception.
                if (val instanceof UnresolvedTable) {
                    throw new IllegalArgumentException("Table definition for " + ((UnresolvedTable) val).getTable().toString());
                }
            }

            // check for cycles
            v = graph.findCycleVertices();
            // Any vertex left here means a cycle; tables in a cycle cannot be ordered, so the
            // export is aborted.
            if (!v.isEmpty()) {
                throw new IllegalArgumentException("Graph is not acyclic: " + v.elementAt(0));
            }
            Vector sortedTables = graph.getOrder(true);
            int ES = sortedTables.size();

            // >>> write tables in sorted order
            for (int j0 = 0; j0 < ES; j0++) {

                // setup
                final DBTableDef tbdef = (DBTableDef) sortedTables.elementAt(j0);
                String cat = tbdef.getCatalog();
                schema = tbdef.getSchema();
                table = tbdef.getTable();
                where = getWhereClause(schema, table);
                // The graph holds every inspected table, so tables excluded by the export filters
                // are skipped here and have no entry in exportCount.
                if (!checkExportTable(schema, table)) {
                    continue;
                }
                boolean hasSequence = connector.checkSequenceExists(schema, table);
                int seqValue = (hasSequence ? connector.getSequenceCurrentValue(schema, table) : -1);
                // Without a sequence, or with a current value of -1, the value becomes 0 so
                // "nextval" is written as 1; a current value of 41 gives nextval 42.
                seqValue = (seqValue == -1 ? 0 : seqValue);
                // Only tables that passed checkExportTable were counted, which is the same test
                // just above, so this lookup finds an entry.
                int count = ((Integer) exportCount.get(schema + connector.getSchemaSeparator() + table)).intValue();

                // status message
                if (bgTask != null) {
                    setMessageLine(StringUtils2.replacePatterns(CommonsCore.getText(DatabaseData.class, "STATUS_TABLE"),
                                                                new String[] { "(%table%)", "(%count%)" },
                                                                new String[] { schema + connector.getSchemaSeparator() + table,
                                                                               String.valueOf(count) }));
                }

                // start of table node
                super.writeElement(writer, "table", 2, null, new String[][] { { "name", table.toUpperCase() },
                                                                               { "defaultschema",
                                                                                 connector.getDefaultSchema(schema.toUpperCase()) },
                                                                               { "dbschema", schema.toUpperCase() }, { (hasSequence ? "sequence" : null), "true" },
                                                                               { (hasSequence ? "nextval" : null), String.valueOf((seqValue + 1)) },
                                                                               { "count", String.valueOf(count) } });

                // write each columns of table as attributes of defined columns
                columns = DBUtils.extractTableColumns(dbc, cat, schema, table, connector);
                super.writeElement(writer, "columns", 3, null, new String[][] { { "count", String.valueOf(columns.size()) } });
                for (Iterator it0 = columns.iterator(); it0.hasNext();) {
                    Configuration rs0 = ((Configuration) it0.next());
                    final String columnName = ((String) rs0.getObject("COLUMN_NAME", String.class));
                    final String typeName = ((String) rs0.getObject("TYPE_NAME", String.class));
                    final int colSize = rs0.getInt("COLUMN_SIZE");
                    final int jdbcType = rs0.getInt("DATA_TYPE");
                    final Class javaType = connector.mapToJavaType(jdbcType, typeName);
                    final String decdig = ((String) rs0.getObject("DECIMAL_DIGITS", String.class, null));

                    super.writeEmptyElement(writer, "column", 4, new String[][] { { "name", columnName.toUpperCase() },
                                                                                 { "class", (javaType != null ? javaType.getName() : "") },
                                                                                 { "jdbctype", DBUtils.mapFromJDBCType(jdbcType) }, { "dbtype", typeName },
                                                                                 { "length", String.valueOf(colSize) }, { (decdig != null ? "scale" : null), decdig } });
                }
                super.writeEndElement(writer, 3);

                // write table contents
                sql = CommonsCore.getSqlStatement(DatabaseData.class, "FETCH_ALL", connector);
                sql = sql.replaceAll("(%table%)", Matcher.quoteReplacement(schema + connector.getSchemaSeparator() + table));
                sql = sql.replaceAll("(%where%)", Matcher.quoteReplacement(where != null ? where : ""));
                String order = "";
                String idfield = null;
                FormatProperties pks = tbdef.getPrimaryKeys();
                // order by the single primary key if it is named like "XXID"
                if (pks.size() == 1) {
                    for (Enumeration en1 = pks.keys(); en1.hasMoreElements();) {
                        String name = ((String) en1.nextElement());
                        final String pattern = "(^[a-zA-Z]{2}[iI][dD]$)";
                        if (StringUtils2.matches(name, pattern)) {
                            idfield = name;
                            break;
                        }
                    }
                }
                if (idfield != null) {
                    order = "order by " + idfield + " asc";
                }
                sql = sql.replaceAll("(%order%)", order);
                // Row indices start at 1 within each table.
                int index = 1;
                rs = DBUtils.executeQuery(dbc, sql);
                while (rs.next()) {

                    // rows as <row index=1 prop=2 .../>
                    super.writeElement(writer, "row", 3, null, new String[][] { { "index", String.valueOf(index) } });
                    for (Iterator it0 = columns.iterator(); it0.hasNext();) {
                        Configuration rs0 = ((Configuration) it0.next());
                        final String colName = ((String) rs0.getObject("COLUMN_NAME", String.class)).toUpperCase();
                        final String[] parsedValue = connector.getSerializedField(rs, colName);
                        // An empty serialized value is written as an empty element; element 2 of
                        // the serialized field tells whether the value was SQL null.
                        if (parsedValue == null || parsedValue[JDBCConfiguration.FIELD_VALUE].isEmpty()) {
                            // < <field null="true" ...  /> if null
                            super.writeEmptyElement(writer, "field", 4,
                                                    new String[][] { { (parsedValue != null && Boolean.parseBoolean(parsedValue[JDBCConfiguration.FIELD_NULL]) ? "null" : null), "true" } });
                        }
                        else {
                            // < <field [null="true"] ...>VALUE/> in all other cases
                            super.writeElement(writer, "field", 4, parsedValue[JDBCConfiguration.FIELD_VALUE],
                                               new String[][] { { (Boolean.parseBoolean(parsedValue[JDBCConfiguration.FIELD_NULL]) ? "null" : null), "true" } });
                        }
                    }
                    super.writeEndElement(writer, 3);
                    index++;
                    rows++;
                    if (bgTask != null) {
                        // Progress runs from 0 to the precounted total of rows over all tables.
                        bgTask.setProgressValue(0, totalrows, rows);
                    }
                }
                DBUtils.closeRSAndStatement(rs);
                super.writeEndElement(writer, 2);

            }
            // write table end
            super.writeEndElement(writer, 1);

        }
        catch (Exception exc) {
            CommonsCore.logException(exc);
            // The error is logged first and raised as XMLStreamException after the cleanup below,
            // so write() fails and the stream is left partly written.
            checkException = true;
        }
        finally {
            exportTables.removeAllElements();
            allConnections.removeAllElements();
            if (columns != null) {
                for (Iterator it0 = columns.iterator(); it0.hasNext();) {
                    ((Configuration) it0.next()).clear();
                }
                columns.removeAllElements();
            }
            if (exportCount != null) {
                exportCount.clear();
            }
            if (bgTask != null) {
                // Progress is set to 100 even when the export failed.
                bgTask.setProgress(100.0f);
            }
            DBUtils.closeRSAndStatement(rs);
        }
        if (checkException) {
            throw new XMLStreamException();
        }
    }

    // helper method which checks if a table is to be exported according to the schema/table names and the predefined name pattern & export lists
    private boolean checkExportTable(final String schema, final String table) {

        // get presets
        String usedTable = table.toUpperCase();
        String usedSchema = schema.toUpperCase();
        for (int i0 = 0, i1 = exportSchemas.size(); i0 < i1; i0++) {

            // 0=schemaname, 1=some regex (remember '.' before '*'), 2=some regex
            String dbSchema = ((String[]) exportSchemas.elementAt(i0))[0];
            // Schemas are compared through getUsedSchema, and the export-schema name is mapped the
            // same way as the inspected ones.
            if (connector.getUsedSchema(dbSchema).equals(usedSchema)) {
                String include = ((String[]) exportSchemas.elementAt(i0))[1];
                String exclude = ((String[]) exportSchemas.elementAt(i0))[2];
                // evaluate pattern
                boolean inc = (include == null ? true : StringUtils2.matches(usedTable, include));
                boolean exc = (exclude == null ? false : StringUtils2.matches(usedTable, exclude));
                // One matching export-schema entry is enough; later entries for the same schema
                // are tried only if this one rejects the table.
                if (inc && !exc) {
                    return true;
                }
            }
        }
        return false;
    }

    // helper method which returns the where clause defined for a table of one of the export schemas
    private String getWhereClause(final String schema, final String table) {
        String usedSchema = schema.toUpperCase();
        // The where-clause map is keyed by the plain table name, so the same table name in two
        // exported schemas gets the same clause; null means no restriction.
        return (String) exportSchemas.stream()
                .filter(x -> usedSchema.equals(connector.getUsedSchema(((String[]) x)[0])) && this.whereClauses != null && this.whereClauses.containsKey(table))
                .map(x -> {
                    // The stored clause is prefixed with "where", so the map values must not
                    // contain that keyword themselves.
                    return "where " + this.whereClauses.get(table);
                }).findFirst().orElse(null);
    }

    // helper method which returns the count of tables to export in a vector of DBTableDefs
    private int countExportTables(final Vector tables) {

        int count = 0;
        for (int i0 = 0, i1 = tables.size(); i0 < i1; i0++) {

            DBTableDef tbdef = (DBTableDef) tables.elementAt(i0);
            if (checkExportTable(tbdef.getSchema(), tbdef.getTable())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Method which returns a hashtable of all tables to be finally exported combined with their row count according to the current database
     * connection and export schemas/tables. Example: {{"www.TABLE1",1200},{"www.TABLE2",0}}
     * @param tables Vector to fill with DBTableDefs being finally exported. If null, a temporary vector is used and cleared afterwards.
     * @return hashtable with {{table1,recordcount1},{table2,recordcount2}} keys as full qualified table names, e.g.
     *         {{"www.TABLE1",1200},{"www.TABLE2",0}}
     */
    public Hashtable getExportTablesAndRows(Vector tables) {

        Vector allConnections = new Vector(0);
        ResultSet rs = null;
        Hashtable exportCount = new Hashtable(0);
        // A caller-supplied vector keeps the exported table definitions afterwards; a temporary
        // one is emptied in the finally block.
        boolean reusedTables = (tables != null);
        tables = (tables == null ? new Vector(0) : tables);
        try {
            Connection dbc = connector.getDefaultConnection();
            for (int i0 = 0, i1 = inspectedSchemas.length; i0 < i1; i0++) {

                String defaultSchema = inspectedSchemas[i0];
                String schema = connector.getUsedSchema(defaultSchema);
                if (allConnections.contains(schema)) {
                    continue;
                }
                Vector tableDefs = DBUtils.extractSchemaTables(connector, dbc, schema, null, null);
                if (tableDefs != null) {
                    for (Iterator it0 = tableDefs.iterator(); it0.hasNext();) {
                        DBTableDef tbdef = (DBTableDef) it0.next();
                        tbdef.setDefaultSchema(defaultSchema);
                        tables.addElement(tbdef);
                    }
                    tableDefs.removeAllElements();
                }
                allConnections.addElement(schema);
            }

            for (int i0 = 0; i0 < tables.size(); i0++) {
                DBTableDef tbdef = (DBTableDef) tables.elementAt(i0);
                final String schema = tbdef.getSchema();
                final String table = tbdef.getTable();
                final String where = getWhereClause(schema, table);
                if (!checkExportTable(schema, table)) {
                    // Removing shifts later entries left, so the index steps back to read the next
                    // element at the same position.
                    tables.remove(i0);
                    i0--;
                    continue;
                }
                // count rows
                String sql = CommonsCore.getSqlStatement(DatabaseData.class, "FETCH_ALL_COUNT", connector);
                sql = sql.replaceAll("(%table%)", Matcher.quoteReplacement(schema + connector.getSchemaSeparator() + table));
                sql = sql.replaceAll("(%where%)", Matcher.quoteReplacement(where != null ? where : ""));
                rs = DBUtils.executeQuery(dbc, sql);
                int count;
                if (rs.next()) {
                    count = rs.getInt("COUNT");
                }
                else {
                    count = 0;
                }
                DBUtils.closeRSAndStatement(rs);
                exportCount.put(schema + connector.getSchemaSeparator() + table, new Integer(count));
            }
        }
        catch (Exception exc) {
            // Failures are only logged, so the returned table may hold counts for just the tables
            // handled before the error.
            CommonsCore.logException(exc);
        }
        finally {
            // clear temporary vectors
            if (!reusedTables) {
                tables.removeAllElements();
            }
            allConnections.removeAllElements();
            DBUtils.closeRSAndStatement(rs);
        }
        return exportCount;
    }

    /**
     * Method which returns a hashtable of maximal key values of "all" tables to be exported according to the current database connection and export
     * schemas/tables. Only tables with a sequence are included. This method assumes that all table definitions contain a primary key attribute where
     * the column takes names "xxID" or "xxid" where xx are two letters of some table prefix. Example 1: For table PART the key column may be "PAID"
     * whose maximal value {{"myschema.PART",4711}}. A value of -1 is returned for tables without rows.
     * @param tables Vector to fill with DBTableDefs being exported. If null, a temporary vector is used and cleared afterwards.
     * @return hashtable of chosen keys with {{table1,maxvalue1},{table2,maxvalue2}} keys as full qualified table names, e.g.
     *         {{"www.TABLE1",4711},{"www.TABLE2",1234}}
     */
    public Hashtable getExportSequencesAndMaxValues(Vector tables) {

        Vector allConnections = new Vector(0);
        ResultSet rs = null;
        Hashtable exportCount = new Hashtable(0);
        boolean reusedTables = (tables != null);
        tables = (tables == null ? new Vector(0) : tables);
        try {
            Connection dbc = connector.getDefaultConnection();
            for (int i0 = 0, i1 = inspectedSchemas.length; i0 < i1; i0++) {

                String defaultSchema = inspectedSchemas[i0];
                String schema = connector.getUsedSchema(defaultSchema);
                if (allConnections.contains(schema)) {
                    continue;
                }
                Vector tableDefs = DBUtils.extractSchemaTables(connector, dbc, schema, null, null);
                if (tableDefs != null) {
                    for (Iterator it0 = tableDefs.iterator(); it0.hasNext();) {
                        DBTableDef tbdef = (DBTableDef) it0.next();
                        tbdef.setDefaultSchema(defaultSchema);
                        tables.addElement(tbdef);
                    }
                    tableDefs.removeAllElements();
                }
                allConnections.addElement(schema);
            }

            for (int i0 = 0; i0 < tables.size(); i0++) {
                DBTableDef tbdef = (DBTableDef) tables.elementAt(i0);
                final String schema = tbdef.getSchema();
                final String table = tbdef.getTable();
                final String where = getWhereClause(schema, table);
                // Only exported tables that have a sequence are kept.
                if (!checkExportTable(schema, table) || !connector.checkSequenceExists(schema, table)) {
                    tables.remove(i0);
                    i0--;
                    continue;
                }
                // evaluate target field (take the first which is PK and named "XXID" or "xxid" from table)
                String field = null;
                Vector pks = new Vector(Arrays.asList(tbdef.getPKColumns()));
                for (Iterator it0 = pks.iterator(); it0.hasNext();) {
                    String pk = (String) it0.next();
                    // Unlike the ordering rule in writeTableData, this needs both letters and "ID"
                    // in the same case, so "KUid" is not taken.
                    if (StringUtils2.matches(pk, "^([A-Z]{2}ID$|[a-z]{2}id$)")) {
                        field = pk;
                        break;
                    }
                }
                if (field == null) {
                    CommonsCore.logWithPrefix(Level.WARNING, "Expected idfield unknown for table " + table + ", ignored for sequence list");
                    tables.remove(i0);
                    i0--;
                    continue;
                }
                String sql = CommonsCore.getSqlStatement(DatabaseData.class, "FETCH_MAX_VALUE", connector);
                sql = sql.replaceAll("(%field%)", field);
                sql = sql.replaceAll("(%table%)", Matcher.quoteReplacement(schema + connector.getSchemaSeparator() + table));
                sql = sql.replaceAll("(%where%)", Matcher.quoteReplacement(where != null ? where : ""));
                rs = DBUtils.executeQuery(dbc, sql);
                int count;
                if (rs.next()) {
                    // The statement returns -1 through coalesce when the table or the filtered
                    // rows are empty.
                    count = rs.getInt("MAXVAL");
                }
                else {
                    count = -1;
                }
                DBUtils.closeRSAndStatement(rs);
                exportCount.put(schema + connector.getSchemaSeparator() + table, new Integer(count));
            }
        }
        catch (Exception exc) {
            CommonsCore.logException(exc);
        }
        finally {
            // clear temporary vectors
            if (!reusedTables) {
                tables.removeAllElements();
            }
            allConnections.removeAllElements();
            DBUtils.closeRSAndStatement(rs);
        }
        return exportCount;
    }

    /**
     * Default backup Xml file parameters: UTF-8 encoding, the backup comment, Windows line separator and two-space indentation.
     * @return default backup Xml file parameter set
     */
    public static Properties getDefaultBackupParams() {
        String comment = CommonsCore.getText(DatabaseData.class, "COMMENT_BACKUP");
        Properties props = new Properties();
        props.setProperty("PARAM_ENCODING", BACKUP_XML_ENCODING);
        props.setProperty("PARAM_WRITE_COMMENT", comment);
        // Lines are separated by "\r\n" and indented by two spaces in backup files.
        props.setProperty("PARAM_WRITE_LINE_SEPARATOR", "\r\n");
        props.setProperty("PARAM_WRITE_INDENTATION", "  ");
        return props;
    }

    // set status & message, including a trailing line separator
    private void setStatusAndMessage(int messageType, String message) {
        if (bgTask != null) {
            bgTask.reportStatus(messageType, message + Utils.LINE_SEPARATOR);
        }
    }

    // print output message with newline
    private void setMessageLine(String message) {
        if (bgTask != null) {
            bgTask.printOutput(message + Utils.LINE_SEPARATOR);
        }
    }

    // print output message without newline
    private void setMessagePart(String message) {
        if (bgTask != null) {
            bgTask.printOutput(message);
        }
    }
}
