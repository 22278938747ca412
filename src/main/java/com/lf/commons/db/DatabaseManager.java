package com.lf.commons.db;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.DatabaseLoggerTask;
import com.lf.commons.util.Condition;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Klasse die die DB-Verbindungen in einer Collection verwaltet
 */
public abstract class DatabaseManager
{
  /** Schlüssel für inaktive Verbindungen */
  protected Hashtable cacheConnectionByID = null;

  /** Schlüssel für Zugriffsobjekte */
  protected Hashtable cacheConnectorByConnectionID = null;
  protected Hashtable cacheConnectorByConnectorID = null;

  /** Schlüssel für Treiberdefinitionen */
  protected Hashtable cacheDatabaseDriverDefByType = null;

  /** List für die Hilfenklassen für embedded Datenbanken-Instanzen */
  protected Hashtable cacheEmbeddedByType = null;

  /** Liste aller Backup-PUDS */
  protected Vector backupSchemas = null;

  /** Liste aller Anwendungschemas */
  protected String[] applicationSchemas = null;

  /** ID-Counter */
  protected int counterConnectorID = 0;

  /** Platzhalter für das Signal zum Schließen nach Abarbeitung aller Aufgaben in der DatabaseLoggerTask */
  public static final JDBCConfiguration QUEUE_TERMINATOR;

  /** Schlüssel für Queues der DB-Verbindungen */
  protected FormatProperties cacheQueueByConnector = null;

  /** Schlüssel für Logger für jede Queue der DB-Verbindungen */
  protected Hashtable cacheLogger = null;

  /** Schlüssel für registrierte Producers (unbegrenzte Anzahl Warteschlangen) für jeden DB-Logger */
  protected Hashtable cacheProducer = null;

  /** Das Verzeichnis für Datenbanklogmeldungen, wenn der Server nicht erreichbar ist */
  protected File failsafeDir = null;

  static
  {
    // Sentinel compared by identity in the logger queue; table and INSERT are both set so it
    // passes the null checks in offerLastQueueElement and offerFirstQueueElement.
    QUEUE_TERMINATOR = new JDBCConfiguration();
    QUEUE_TERMINATOR.setTable("QUEUE_TERMINATOR");
    QUEUE_TERMINATOR.setSQLInsert("QUEUE_TERMINATOR");
  }

  /** Liste aller Verbindungen zur Datenbank */
  protected final static Vector ALL_CONNECTIONS = new Vector(0);

  @Translations(entries = @TranslationEntry(key = "NOT_AVAILABLE", value = "<Not Available>"))
  public DatabaseManager()
  {
    cacheConnectionByID = new Hashtable(0);
    cacheConnectorByConnectionID = new Hashtable(0);
    cacheConnectorByConnectorID = new Hashtable(0);
    cacheDatabaseDriverDefByType = new Hashtable(0);
    cacheEmbeddedByType = new Hashtable(0);
    backupSchemas = new Vector(0);
    applicationSchemas = new String[0];
    cacheQueueByConnector = new FormatProperties(0);
    cacheLogger = new Hashtable(0);
    cacheProducer = new Hashtable(0);
  } // DatabaseManager()

  /**
   * Bereinigt alle Collections
   */
  @Override
  @SneakyThrows
  protected void finalize()
  {
    // Superclass cleanup runs first; after that every cache is emptied and each connector's own
    // finalize is called, so the manager cannot be used afterwards.
    super.finalize();

    cacheConnectionByID.clear();

    // The per-connection vectors are emptied before the map is cleared, so callers still holding
    // one of these vectors see it empty.
    for (Enumeration e = cacheConnectorByConnectionID.keys(); e.hasMoreElements();)
    {
      String key = (String) e.nextElement();
      Vector vector = (Vector) cacheConnectorByConnectionID.get(key);
      vector.removeAllElements();
    } // for

    cacheConnectorByConnectionID.clear();

    for (Enumeration e = cacheConnectorByConnectorID.keys(); e.hasMoreElements();)
    {
      Object key = e.nextElement();
      Pair pair = (Pair) cacheConnectorByConnectorID.get(key);
      try
      {
        ((DatabaseConnector) pair.getLeft()).finalize();
      }
      catch (Exception e2)
      {
        CommonsCore.logException(e2);
      }
    } // for

    cacheConnectorByConnectorID.clear();

    cacheDatabaseDriverDefByType.clear();

    cacheEmbeddedByType.clear();

    backupSchemas.removeAllElements();

    cacheQueueByConnector.clear();

    cacheLogger.clear();

    cacheProducer.clear();
  } // finalize()

  /**
   * Leert intern die über finalize entfernten Strukturen
   */
  public synchronized void finalCleanup()
  {
    // The public entry point calls finalize under the instance lock, so cleanup does not overlap
    // with createNewConnector or removeConnector.
    finalize();
  } // finalCleanup()

  /**
   * Fügt eine inaktive Verbindung hinzu
   * @param id Schlüssel der Verbindung
   * @param dbcn Verbindung
   */
  public void addDatabaseConnection(String id,
                                    DatabaseConnection dbcn)
  {
    // Wenn der Index bereits in der Collection ist -> Exception
    if (cacheConnectionByID.containsKey(id))
    {
      // IDs must be unique; an existing entry is never replaced silently here.
      throw new IllegalArgumentException("Connection does already exist");
    }

    cacheConnectionByID.put(id,
                            dbcn);
  } // addDatabaseConnection()

  /**
   * Liefert eine Verbindung
   * @param id Schlüssel der Verbindung
   * @return DatabaseConnection Verbindung
   */
  public DatabaseConnection getDatabaseConnection(String id)
  {
    return ((DatabaseConnection) (cacheConnectionByID.get(id)));
  } // getDatabaseConnection()

  /**
   * Entfernt eine inaktive Verbindung (wenn noch aktiv, dann bleibt das
    Connectionobjekt aktiv).
   * @param id Schlüssel der Verbindung
   */
  public void removeDatabaseConnection(String id)
  {
    cacheConnectionByID.remove(id);
  } // removeDatabaseConnection()

  /**
   * Entfernt eine inaktive Verbindung.
   * @param conn DatabaseConnection (Verbindungsinformationen zur DB)
   */
  public void removeDatabaseConnection(DatabaseConnection conn)
  {
    String key = null;
    DatabaseConnection currentConnection = null;

    for (Enumeration enumer = cacheConnectionByID.keys();
         enumer.hasMoreElements(); )
    {
      key = (String) enumer.nextElement();
      currentConnection = (DatabaseConnection) cacheConnectionByID.get(key);

      // Matched by identity, not equals; only the first key holding this object is removed.
      if (currentConnection == conn)
      {
        cacheConnectionByID.remove(key);
        break;
      }
    } // for
  } // removeDatabaseConnection()

  /**
   * Entfernt alle (inaktiven) Verbindungen wenn noch aktiv, dann bleiben die
    dazugehörigen Connectionobjekte aktiv
   */
  public void removeAllDatabaseConnections()
  {
    // Entfernt alle inaktiven Connections
    cacheConnectionByID.clear();
  } // removeAllDatabaseConnections()

  /**
   * Liefert ein Array aller Verbindungen zurück.
   * @return DatabaseConnection[]
   */
  public DatabaseConnection[] getAllDatabaseConnection()
  {
    DatabaseConnection[] resArray = null;
    Vector vector = getAllDatabaseConnectionsVector();
    int count = vector.size();
    resArray = new DatabaseConnection[count];

    for (int i = 0; i < count; i++)
    {
      resArray[i] = (DatabaseConnection) vector.elementAt(i);
    }

    // Clearing the temporary vector only affects this local copy; the returned array keeps the
    // elements.
    vector.removeAllElements();

    return (resArray);
  } // getAllDatabaseConnection()

  /**
   * Liefert alle Verbindungen als Vector zurück.
   * @return Vector
   */
  public Vector getAllDatabaseConnectionsVector()
  {
    Vector vector = new Vector(0);
    String currentID = null;

    for (Enumeration e = cacheConnectionByID.keys(); e.hasMoreElements();)
    {
      currentID = (String) e.nextElement();
      vector.addElement((DatabaseConnection) (cacheConnectionByID.
          get(currentID)));
    } // for

    // Sorted by name using "" as the default, so connections without a name come first.
    vector.sort( (a, b) ->
    {
      DatabaseConnection app = (DatabaseConnection) a;
      DatabaseConnection app2 = (DatabaseConnection) b;
      return app.getName("").compareTo(app2.getName(""));
    }
    );

    return (vector);
  } // getAllDatabaseConnectionsVector()

  /**
   * Liefert alle Verbindungen für eine Treiberdefinition zurück.
   * @param connectorType Typ (Key)
   * @return DatabaseConnection[]
   */
  public DatabaseConnection[] getDatabaseConnections(String connectorType)
  {
    DatabaseConnection[] resArray = null;
    Vector vector = new Vector(0);
    String currentID = null;
    DatabaseConnection currentDBCN = null;

    for (Enumeration e = cacheConnectionByID.keys(); e.hasMoreElements();)
    {
      currentID = (String) e.nextElement();
      currentDBCN = (DatabaseConnection) (cacheConnectionByID.get(currentID));

      // Wenn die Connection von der gleichen Treiberklasse ist
      if (currentDBCN.getConnectorType("").equals(connectorType))
      {
        vector.addElement(currentDBCN);
      }
    } // for

    vector.sort( (a, b) ->
    {
      DatabaseConnection app = (DatabaseConnection) a;
      DatabaseConnection app2 = (DatabaseConnection) b;
      return app.getName("").compareTo(app2.getName(""));
    }
    );

    resArray = new DatabaseConnection[vector.size()];

    for (int i = 0; i < resArray.length; i++)
    {
      resArray[i] = (DatabaseConnection) vector.elementAt(i);
    } // for

    vector.removeAllElements();

    return (resArray);
  } // getDatabaseConnections()

  /**
   * Liefert die erste Verbindung für eine Treiberdefinition zurück.
   * @param connectorType Typ (Key)
   * @return DatabaseConnection (oder null)
   */
  public DatabaseConnection getFirstBestDatabaseConnection(String connectorType)
  {
    DatabaseConnection result = null;
    DatabaseConnection[] connections = getDatabaseConnections(connectorType);

    // Returns the connection that sorts first by name, or null when none has this type.
    result = Arrays.stream(connections).findFirst().orElse(null);

    return result;
  } // getFirstBestDatabaseConnection()

  /**
   * Liefert eine nicht vergebene ID für eine DB-Verbindung zurück.
   * @return String Verbindungs-ID
   */
  public synchronized String getUniqueDatabaseConnectionID()
  {
    String currentID = null;
    String result = null;
    // IDs are copied into a local table first; a random UUID is drawn again until it is not in
    // use.
    Hashtable cache = new Hashtable(0);

    // In Cache IDs lagern
    for (Enumeration e = cacheConnectionByID.keys(); e.hasMoreElements();)
    {
      currentID = (String) e.nextElement();
      cache.put(currentID,
                currentID);
    } // for

    result = UUID.randomUUID().toString();

    // Neue zufällige ID erzeugen, solange sie bereits vergeben ist
    while (cache.containsKey(result))
    {
      result = UUID.randomUUID().toString();
    } // while

    return (result);
  } // getUniqueDatabaseConnectionID()

  /**
   * Aktualisiert die Liste aller DB-Verbindungen
   * @param vConnection List der Verbindungen
   */
  public void updateDatabaseConnections(Vector vConnection)
  {
    DatabaseConnection currentConnection = null;
    boolean found;
    String key = null;

    Configuration cache = null;

    Vector removeKeys = new Vector(0);

    // Entferne alle Elemente, die nicht mehr in der Liste enthalten sind
    for (Enumeration enumer = cacheConnectionByID.keys();
         enumer.hasMoreElements(); )
    {
      key = (String) enumer.nextElement();
      found = false;

      for (int i = 0; i < vConnection.size(); i++)
      {
        currentConnection = (DatabaseConnection) vConnection.elementAt(i);

        // Assumes every connection in the list has a non-null ID; a null ID throws here.
        if (currentConnection.getID(null).equals(key))
        {
          found = true;
          break;
        }
      } // for

      if (!found)
      {
        removeKeys.addElement(key);
      }
    } // for

    for (Enumeration enumer = removeKeys.elements();
         enumer.hasMoreElements(); )
    {
      key = (String) enumer.nextElement();
      cacheConnectionByID.remove(key);
    } // for

    removeKeys.removeAllElements();

    // Neue Elemente hinzufügen, bei vorhandenen die Variablen übernehmen
    for (int i = 0; i < vConnection.size(); i++)
    {
      currentConnection = (DatabaseConnection) vConnection.elementAt(i);
      key = currentConnection.getID(null);

      if (!cacheConnectionByID.containsKey(key))
      {
        cacheConnectionByID.put(key,
                                currentConnection);
      } // if
      else
      {
        // An existing connection keeps its object and only has its variables replaced by those of
        // the new list entry, so references held elsewhere stay valid.
        cache = ((DatabaseConnection) cacheConnectionByID.get(key)).getCache();

        cache.clear();

        ConfigUtils.copyVariables(currentConnection.getCache(),
                                  cache);
      } // else
    } // for
  } // updateDatabaseConnections()

  /**
   * Fügt eine Treiberdefinition hinzu.
   * @param driverDef DatabaseDriverDef
   */
  public void addDatabaseDriverDef(DatabaseDriverDef driverDef)
  {
    // A definition with the same type replaces the previous one.
    cacheDatabaseDriverDefByType.put(driverDef.type,
                                     driverDef);
  } // addDatabaseDriverDef()

  /**
   * Überprüft ob überhaupt eine Treiberdefinition existiert.
   * @param type ID Schlüssel
   * @return boolean (True = Eintrag existiert, ansonsten False)
   */
  public boolean hasDatabaseDriverDef(String type)
  {
    return (cacheDatabaseDriverDefByType.containsKey(type));
  } // hasDatabaseDriverDef()

  /**
   * Entfernt eine Treiberdefinition.
   * @param type Key der Treiberdefinition
   */
  public void removeDatabaseDriverDef(String type)
  {
    cacheDatabaseDriverDefByType.remove(type);
  } // removeDatabaseDriverDef()

  /**
   * Entfernt eine Treiberdefinition.
   * @param driverDef DatabaseDriverDef
   */
  public void removeDatabaseDriverDef(DatabaseDriverDef driverDef)
  {
    String key = null;
    DatabaseDriverDef currentDatabaseDriverDef = null;

    for (Enumeration enumer = cacheDatabaseDriverDefByType.keys();
         enumer.hasMoreElements(); )
    {
      key = (String) enumer.nextElement();
      currentDatabaseDriverDef = (DatabaseDriverDef)
          cacheDatabaseDriverDefByType.get(key);

      if (currentDatabaseDriverDef == driverDef)
      {
        cacheDatabaseDriverDefByType.remove(key);
        break;
      }
    } // for
  } // removeDatabaseDriverDef()

  /**
   * Entfernt alle Treiberdefinitionen.
   */
  public void removeAllDatabaseDriverDefs()
  {
    cacheDatabaseDriverDefByType.clear();
  } // removeAllDatabaseDriverDefs()

  /**
   * Liefert alle Treiberdeffinitionen zurück.
   * @return DatabaseDriverDef[]
   */
  public DatabaseDriverDef[] getAllDatabaseDriverDefs()
  {
    DatabaseDriverDef[] resArray = null;
    Vector vector = new Vector(0);
    String currentType = null;

    for (Enumeration e = cacheDatabaseDriverDefByType.keys();
         e.hasMoreElements(); )
    {
      currentType = (String) e.nextElement();
      vector.addElement(currentType);
    }

    // Definitions are returned sorted by type.
    java.util.Collections.sort(vector);

    resArray = new DatabaseDriverDef[vector.size()];

    for (int i = 0; i < vector.size(); i++)
    {
      resArray[i] = (DatabaseDriverDef)
          cacheDatabaseDriverDefByType.get(vector.elementAt(i));
    }

    vector.removeAllElements();

    return (resArray);
  } // getAllDatabaseDriverDefs()

  /**
   * Liefert alle nutzbaren Treiberdeffinitionen zurück.
   * @return DatabaseDriverDef[]
   */
  public DatabaseDriverDef[] getUsableDatabaseDriverDef()
  {
    DatabaseDriverDef[] resArray = null;
    Vector vector = new Vector(0);
    String currentType = null;

    for (Enumeration e = cacheDatabaseDriverDefByType.keys();
         e.hasMoreElements(); )
    {
      currentType = (String) e.nextElement();

      // Definitions that are not available are skipped, so they never appear in the result.
      if ( (!((DatabaseDriverDef) cacheDatabaseDriverDefByType.get(currentType)).isAvailable()))
      {
        continue;
      }

      vector.addElement(currentType);
    }

    java.util.Collections.sort(vector);

    resArray = new DatabaseDriverDef[vector.size()];

    for (int i = 0; i < vector.size(); i++)
    {
      resArray[i] = (DatabaseDriverDef) cacheDatabaseDriverDefByType.get(
          vector.elementAt(i));
    }

    vector.removeAllElements();

    return (resArray);
  } // getUsableDatabaseDriverDef()

  /**
   * Überprüft ob eine nutzbare Treiberdefinition existiert.
   * @param type ID Schlüssel
   * @return boolean (True = nutzbarer Eintrag existiert, ansonsten False)
   */
  public boolean hasUsableDatabaseDriverDef(String type)
  {
    boolean result = false;

    DatabaseDriverDef databaseDriverDef = (DatabaseDriverDef)
        cacheDatabaseDriverDefByType.get(type);

    if (databaseDriverDef != null)
    {
      result = databaseDriverDef.isAvailable();
    }

    return (result);
  } // hasUsableDatabaseDriverDef()

  /**
   * Liefert eine Treiberdefinition.
   * @param type DB-Typ (Schlüssel)
   * @return DatabaseDriverDef
   */
  public DatabaseDriverDef getDatabaseDriverDef(String type)
  {
    return ((DatabaseDriverDef) (cacheDatabaseDriverDefByType.get(type)));
  } // getDatabaseDriverDef()

  /**
   * Erzeugt einen Verbindungstreiberschlüssel und erzeugt dazu Konfigurationsobjekte
    was aber nicht unbedingt ein Verbindungsaufbau sein muss!
   * @param conn DatabaseConnection (defaultmäßig die erste)
   * @param canAdd boolean wenn Schlüssel unbekannt, wird er hinzugefügt (und ein
    Verbindungstreiber erzeugt), ansonsten Exception
   */
  public synchronized DatabaseConnector createNewConnector(DatabaseConnection
      conn,
      boolean canAdd)
  {
    DatabaseConnector connector = null;
    String connectionID = conn.getID(null);
    DatabaseConnectorDef connectorDef = null;
    ImmutablePair pair = null;
    int connectorID = -1;

    // Wenn der Index nicht in der Collection ist,
    // und ein Hinzufügen nicht erlaubt wurde -> Exception
    if ( (!canAdd) && (!cacheConnectionByID.containsKey(connectionID)))
    {
      printDebugConnections();
      throw new IllegalArgumentException("Database connection " + connectionID +
                                         " is unknown");
    }

    connector = DBUtils.createConnector(conn, this);
    // Connector IDs come from a counter that only increases, starting at 1, so an ID is never
    // reused after a connector is removed; -1 stays free to mean "not found".
    connectorID = createNextConnectorID();
    connectorDef = new DatabaseConnectorDef(connector,
                                            connectorID);

    pair = new ImmutablePair(connector,
                             connectorDef);

    // The connector and its definition are stored as one pair under the numeric ID;
    // getConnectorID, getConnector and getAllDatabaseConnectorDefs depend on the left being the
    // connector and the right being the definition.
    cacheConnectorByConnectorID.put(connectorID,
                                    pair);

    ( (Vector) cacheConnectorByConnectionID.computeIfAbsent(connectionID,
                                                            key -> new Vector(0))).addElement(
        connector);

    return (connector);
  } // createNewConnector()

  /**
   * Entfernt einen Verbindungstreiber endgültig.
   * @param conn DatabaseConnector
   */
  public synchronized void removeConnector(DatabaseConnector conn)
  {
    if (conn == null)
    {
      throw new NullPointerException();
    }

    // If the connector is unknown the ID is -1, the removal finds nothing and the loop below still
    // runs.
    int connectorID = getConnectorID(conn);

    cacheConnectorByConnectorID.remove(connectorID);

    String key = null;
    Vector currentVector = null;
    DatabaseConnector currentDatabaseConnector = null;

    for (Enumeration e = cacheConnectorByConnectionID.keys();
         e.hasMoreElements(); )
    {
      key = (String) e.nextElement();
      currentVector = (Vector) cacheConnectorByConnectionID.get(key);

      for (Enumeration e2 = currentVector.elements(); e2.hasMoreElements(); )
      {
        currentDatabaseConnector = (DatabaseConnector)e2.nextElement();

        if (currentDatabaseConnector == conn)
        {
          // Removing while enumerating is safe here only because the method returns right after.
          currentVector.remove(currentDatabaseConnector);

          // Wenn kein Zugriffsobjekt mehr für eine Verbindungs-ID existiert
          // -> entfernen
          if (currentVector.isEmpty())
          {
            cacheConnectorByConnectionID.remove(key);
          } // if

          return;
        } // if
      }      
    }
  } // removeConnector()

  /**
   * Liefert den Verbindungsnamen einer Verbindung.
   * @param conn DatabaseConnector
   * @return String
   */
  public String getDatabaseConnectionName(DatabaseConnector conn)
  {
    String result = null;

    if (conn == null)
    {
      throw new NullPointerException();
    }

    String key = null;
    Vector currentVector = null;
    DatabaseConnector currentDatabaseConnector = null;
    DatabaseConnection databaseConnection = null;

    for (Enumeration e = cacheConnectorByConnectionID.keys();
         e.hasMoreElements(); )
    {
      key = (String) e.nextElement();
      currentVector = (Vector) cacheConnectorByConnectionID.get(key);

      for (Enumeration e2 = currentVector.elements(); e2.hasMoreElements(); )
      {
        currentDatabaseConnector = (DatabaseConnector)e2.nextElement();

        if (currentDatabaseConnector == conn)
        {
          // The connector list is keyed by connection ID, so the owning connection is looked up by
          // that key; it is null if the connection was removed from cacheConnectionByID in the
          // meantime.
          databaseConnection = (DatabaseConnection)
              cacheConnectionByID.get(key);

          if (databaseConnection != null)
          {
            result = databaseConnection.getName(null);
          }

          return (result);
        } // if
      }      
    }

    return (result);
  } // getDatabaseConnectionName()

  /**
   * Liefert die Verbindung eines Verbindungstreibers.
   * @param conn DatabaseConnector
   * @return DatabaseConnection
   */
  public DatabaseConnection getDatabaseConnection(DatabaseConnector conn)
  {
    DatabaseConnection result = null;

    if (conn == null)
    {
      throw new NullPointerException(
          "Parameter database connector is required!");
    }

    String key = null;
    Vector currentVector = null;
    DatabaseConnector currentDatabaseConnector = null;

    for (Enumeration e = cacheConnectorByConnectionID.keys();
         e.hasMoreElements(); )
    {
      key = (String) e.nextElement();
      currentVector = (Vector) cacheConnectorByConnectionID.get(key);

      for (Enumeration e2 = currentVector.elements(); e2.hasMoreElements(); )
      {
        currentDatabaseConnector = (DatabaseConnector)e2.nextElement();

        if (currentDatabaseConnector == conn)
        {

          return ((DatabaseConnection) cacheConnectionByID.get(key));
        } // if
      }      
    }

    return (result);
  } // getDatabaseConnection()

  /**
   * Fügt einen embedded Handler hinzu
   * @param hdl EmbeddedHandler
   */
  public void addEmbeddedHandler(EmbeddedHandler hdl)
  {
    cacheEmbeddedByType.put(hdl.getEmbeddedType(), hdl);
  } // addEmbeddedHandler()

  /**
   * Prüft ob ein embedded Handler existiert.
   * @param embeddedType String
   */
  public boolean hasEmbeddedHandler(String embeddedType)
  {
    return (cacheEmbeddedByType.containsKey(embeddedType));
  } // hasEmbeddedHandler()

  /**
   * Entfernt einen embedded Handler.
   * @param embeddedType String
   */
  public void removeEmbeddedHandler(String embeddedType)
  {
    cacheEmbeddedByType.remove(embeddedType);
  } // removeEmbeddedHandler()

  /**
   * Liefert einen embedded Handler.
   * @param embeddedType String
   */
  public EmbeddedHandler getEmbeddedHandler(String embeddedType)
  {
    return ((EmbeddedHandler) cacheEmbeddedByType.get(embeddedType));
  } // getEmbeddedHandler()

  /**
   * Liefert alle embedded Handler.
   * @return EmbeddedHandler[]
   */
  public EmbeddedHandler[] getAllEmbeddedHandlers()
  {
    String currentType = null;
    EmbeddedHandler[] result = new EmbeddedHandler[0];

    for (Enumeration e = cacheEmbeddedByType.keys();
         e.hasMoreElements(); )
    {
      currentType = (String) e.nextElement();

      result = (EmbeddedHandler[])
          Utils.appendElement(result,
                              cacheEmbeddedByType.get(currentType));
    } // for

    return (result);
  } // getAllEmbeddedHandlers()

  /**
   * Liefert den Verbindungstreiberschlüssel
   * @param conn DatabaseConnector
   * @return Verbindungs-ID
   */
  public int getConnectorID(DatabaseConnector conn)
  {
    int result = -1;
    Integer currentConnectorID = null;
    Pair currentPair = null;

    for (Enumeration e = cacheConnectorByConnectorID.keys();
         e.hasMoreElements(); )
    {
      currentConnectorID = (Integer) e.nextElement();
      currentPair = (Pair) cacheConnectorByConnectorID.get(
          currentConnectorID);

      if (currentPair.getLeft() == conn)
      {
        result = currentConnectorID.intValue();
        break;
      }
    } // for

    return (result);
  } // getConnectorID()

  /**
   * Liefert den Verbindungstreiber
   * @param connectorID Verbindungs-ID
   * @return DatabaseConnector
   */
  public DatabaseConnector getConnector(int connectorID)
  {
    DatabaseConnector result = null;
    Pair pair = (Pair) cacheConnectorByConnectorID.get(
        connectorID);

    if (pair != null)
    {
      result = (DatabaseConnector) pair.getLeft();
    }

    return (result);
  } // getConnector()

  /**
   * Liefert alle Zugriffstreiber je nach ConnectionID zurück
   * @return DatabaseConnector[] (Objekte, die z.B. über JDBC eine Verbindung aufbauen)
   */
  public DatabaseConnector[] getAllConnectors()
  {
    DatabaseConnector[] resArray = null;
    Vector vector = new Vector(0);
    Integer currentConnectorID = null;
    DatabaseConnector currentConnector = null;
    int count = 0;

    // Zugriffstreiber sammeln
    for (Enumeration e = cacheConnectorByConnectorID.keys();
         e.hasMoreElements(); )
    {
      currentConnectorID = (Integer) e.nextElement();
      currentConnector = (DatabaseConnector)
          ( (Pair) cacheConnectorByConnectorID.get(currentConnectorID)).
          getLeft();
      vector.addElement(currentConnector);
    } // for

    vector.sort( (a, b) ->
    {
      DatabaseConnector app = (DatabaseConnector) a;
      DatabaseConnector app2 = (DatabaseConnector) b;

      // Sorting looks up each connector's ID with a full scan, so the cost rises steeply with many
      // connectors; the order is the order of creation.
      return Integer.valueOf(getConnectorID(app)).compareTo(getConnectorID(app2));
    }
    );

    count = vector.size();
    resArray = new DatabaseConnector[count];

    for (int i = 0; i < count; i++)
    {
      resArray[i] = (DatabaseConnector) vector.elementAt(i);
    }

    vector.removeAllElements();

    return (resArray);
  } // getAllConnectors()

  /**
   * Liefert alle Zugriffstreiber je nach ConnectionID zurück
   * @param connectionID ID der DatabaseConnection
   * @return DatabaseConnector[] (Objekte, die z.B. über JDBC eine Verbindung aufbauen)
   */
  public DatabaseConnector[] getConnectors(String connectionID)
  {
    DatabaseConnector[] resArray = new DatabaseConnector[0];
    Vector currentVector = (Vector)
        cacheConnectorByConnectionID.get(connectionID);

    if (currentVector != null)
    {
      for (Enumeration e = currentVector.elements();
           e.hasMoreElements(); )
      {
        resArray = (DatabaseConnector[]) Utils.appendElement(resArray,
            (DatabaseConnector)e.nextElement());
      } // for
    }

    return (resArray);
  } // getConnectors()

  /**
   * Liefert den ersten verbundenen Zugriffstreiber einer ConnectionID zurück
   * @param connectionID ID der DatabaseConnection
   * @return DatabaseConnector (oder null, wenn keiner verbunden ist)
   */
  public DatabaseConnector getFirstBestConnectedConnector(String connectionID)
  {
    DatabaseConnector resConnector = null;
    Vector<DatabaseConnector> currentVector = (Vector<DatabaseConnector>)
        cacheConnectorByConnectionID.get(connectionID);

    if (currentVector != null)
    {
      for (DatabaseConnector databaseConnector : currentVector)
      {
        // The first connector in creation order that is connected wins; null if none is.
        if (databaseConnector.isConnected())
        {
          resConnector = databaseConnector;
          break;
        }
      }
    }

    return (resConnector);
  } // getFirstBestConnectedConnector()

  /**
   * Liefert alle Zugriffstreiber der entsprechenden Klasse.
   * @param connectors DatabaseConnector[] Liste aller Connectoren.
   * @param connectorClass Class
   * @return DatabaseConnector[] (Objekte, die z.B. über JDBC eine Verbindung aufbauen)
   */
  public static DatabaseConnector[] findConnectors(DatabaseConnector[]
      connectors,
      Class connectorClass)
  {
    DatabaseConnector[] resArray = new DatabaseConnector[0];

    for (int i = 0; i < connectors.length; i++)
    {
      // Matches the exact class by name; subclasses of connectorClass do not match.
      if (connectors[i].getClass().getName().equals(connectorClass.getName()))
      {
        resArray = (DatabaseConnector[]) Utils.appendElement(resArray,
            connectors[
            i]);
      }
    } // for

    return (resArray);
  } // findConnectors()

  /**
   * Fügt ein Backup-Schema hinzu.
   * @param schema Name des Backup-Schemas
   * @param userSchemaRead Schema für Lesezugriff
   * @param userSchemaWrite Schema für Schreibzugriff
   */
  public void addBackupSchema(String schema,
                              String userSchemaRead,
                              String userSchemaWrite)
  {
    if (schema == null)
    {
      throw new NullPointerException();
    }

    backupSchemas.addElement(new String[]
                             {
                             schema, userSchemaRead, userSchemaWrite}

    );
  } // addBackupSchema()

  /**
   * Liefert alle Backup-PUDS.
   * @return Vector Schemas
   */
  public Vector getBackupSchemas()
  {
    // The live vector is returned; each element is a three-element array of schema, read schema
    // and write schema, where only the schema name is checked for null.
    return (backupSchemas);
  } // getBackupSchemas()

  /**
   * Fügt ein Anwendungsschema hinzu.
   * @param puds Name des Anwendungsschemas
   */
  public void addApplicationSchema(String puds)
  {
    if (puds == null)
    {
      throw new NullPointerException();
    }

    // The array is replaced on each addition, so an array fetched before keeps its old contents.
    applicationSchemas = (String[]) Utils.appendElement(applicationSchemas,
        puds);
  } // addApplicationSchema()

  /**
   * Gibt alle Verbindungen zur Fehlersuche auf der Konsole aus.
   */
  public void printDebugConnections()
  {
    DatabaseConnection[] connections = getAllDatabaseConnection();

    for (int i = 0; i < connections.length; i++)
    {
      System.out.println("Connection id=" + connections[i].getID(null) +
                         ", name=" +
                         connections[i].getName(null));
    } // for

  } // printDebugConnections()

  /**
   * Liefert alle Anwendungsschemas.
   * @return String[] Schemas
   */
  public String[] getApplicationSchemas()
  {
    // Returns the current array itself, not a copy.
    return (applicationSchemas);
  } // getApplicationSchemas()

  /**
   * Liefert die nächste Verbindungs-ID.
   * @return Verbindungs-ID
   */
  protected synchronized int createNextConnectorID()
  {
    counterConnectorID++;

    return (counterConnectorID);
  } // createNextConnectorID()

  /**
   * Frägt ab ob die Datenbank im embedded-Modus läuft.
   * @param conn DatabaseConnector
   * @return boolean (true=ja, ansonsten false)
   */
  public boolean isEmbedded(DatabaseConnector conn)
  {
    // The embedded handler table is keyed by type; here the connector's class name is used as that
    // type.
    return (hasEmbeddedHandler(conn.getClass().getName()));
  } // isEmbedded()

  /**
   * Fügt eine Warteschlange für eine Verbindung hinzu.
   * @param connector DatabaseConnector
   */
  public void addQueue(DatabaseConnector connector)
  {
    // Calling this again for the same connector keeps the existing deque and producer list, so
    // queued entries and registrations survive.
    if (cacheQueueByConnector.containsKey(connector))
    {
      return;
    }

    // The deque is created without a capacity, so it is unbounded and the offer methods only
    // return false if the deque refuses the element.
    cacheQueueByConnector.put(connector,
                              new LinkedBlockingDeque());
    cacheProducer.put(connector,
                      new Vector(0));
  } // addQueue()

  /**
   * Registriert einen Objekt als Produzenten 
   * @param o Produzent
   * @param connector Verbindung
   * @param processor Verarbeitung für logging für das implementierte Objekt aus o
   */
  public void registerProducer(Object o,
                               DatabaseConnector connector,
                               ChangelogInsertProcessor processor)
  {
    Vector<Object> producers = (Vector<Object>) cacheProducer.get(connector);

    if (producers == null)
    {
      // addQueue must run before any producer is registered, because the producer list is created
      // there together with the deque.
      throw new IllegalArgumentException("Connector queue has to be added first");
    }

    // A logger is created only for the first producer of a connector; the processor passed with
    // later registrations is ignored while that logger is alive.
    if ( (!cacheLogger.containsKey(connector)))
    {
      createLogger(connector,
                   processor);
    } // if

    if (!producers.contains(o))
    {
      producers.addElement(o);
    } // if
  } // registerProducer()

  /**
   * Entfernt einen Objekt als Produzenten 
   * @param o Produzent
   * @param connector Verbindung
   */
  public void unregisterProducer(Object o,
                                 DatabaseConnector connector)
  {
    Vector<Object> producers = (Vector<Object>) cacheProducer.get(connector);

    if (producers == null)
    {
      throw new IllegalArgumentException("Connector queue has to be added first");
    }

    // Removing a producer that was never registered is a no-op, and no terminator is sent then.
    Boolean found = producers.removeElement(o);

    // Wenn alle Producers entfernt wurden,
    // dann Logger beenden
    if (found && producers.isEmpty())
    {
      // Enqueues the QUEUE_TERMINATOR sentinel at the tail so the logger task drains every entry
      // queued before it, then stops; offering it at the head would drop pending log entries. The
      // offer goes through the same validation, which is why the sentinel has both table and
      // INSERT set.
      offerLastQueueElement(connector,
                            QUEUE_TERMINATOR);

      // The logger is removed from the map right after the terminator is queued, so a later
      // registerProducer for this connector creates a fresh logger task while the old one may
      // still be draining the same deque.
      cacheLogger.remove(connector);
    } // if
  } // unregisterProducer()

  /**
   * Überprüft ob es für eine Verbindung die Warteschlange gibt.
   * @param connector DatabaseConnector
   * @return boolean (true=vorhanden, false=nicht vorhandenen)
   */
  public boolean hasQueue(DatabaseConnector connector)
  {
    return (cacheQueueByConnector.containsKey(connector));
  } // hasQueue()

  /**
   * Legt am Ende der Warteschlange ein Element ein
   * @param connector DatabaseConnector
   * @param configuration JDBCConfiguration
   * @return boolean (true=Erfolg einfügen, false=durch Länge nicht einfügbar)
   */
  public synchronized boolean offerLastQueueElement(DatabaseConnector connector,
      JDBCConfiguration
      configuration)
  {
    LinkedBlockingDeque deque = ( (LinkedBlockingDeque) cacheQueueByConnector.
                                 get(connector));

    if (deque == null)
    {
      throw new IllegalArgumentException("Connector queue has to be added first");
    }

    if (configuration.getSQLInsert() == null)
    {
      throw new IllegalArgumentException("INSERT query must be set for dataset");
    }

    if (configuration.getTable() == null)
    {
      throw new IllegalArgumentException("Target table must be set for dataset");
    }

    // The checks throw before anything is queued, so a rejected configuration never reaches the
    // logger.
    return (deque.offerLast(configuration));
  } // offerLastQueueElement()

  /**
   * Legt am Anfang der Warteschlange ein Element ein
   * @param connector DatabaseConnector
   * @param configuration JDBCConfiguration
   * @return boolean (true=Erfolg einfügen, false=durch Länge nicht einfügbar)
   */
  public synchronized boolean offerFirstQueueElement(DatabaseConnector connector,
      JDBCConfiguration
      configuration)
  {
    LinkedBlockingDeque deque = ( (LinkedBlockingDeque) cacheQueueByConnector.
                                 get(connector));

    if (deque == null)
    {
      throw new IllegalArgumentException("Connector queue has to be added first");
    }

    if (configuration.getSQLInsert() == null)
    {
      throw new IllegalArgumentException("INSERT query must be set for dataset");
    }

    if (configuration.getTable() == null)
    {
      throw new IllegalArgumentException("Target table must be set for dataset");
    }

    // Putting an element at the head makes it the next one taken, ahead of entries already
    // waiting, including a terminator that is already queued.
    return (deque.offerFirst(configuration));
  } // offerFirstQueueElement()

  /**
   * Nimmt ein Element aus der Warteschlange (wartet, bis eines vorhanden ist)
   * @param connector DatabaseConnector
   * @return JDBCConfiguration entnommenes Element
   */
  public JDBCConfiguration takeQueueElement(DatabaseConnector connector)
      throws InterruptedException
  {
    LinkedBlockingDeque deque = ( (LinkedBlockingDeque) cacheQueueByConnector.
                                 get(connector));

    if (deque == null)
    {
      throw new IllegalArgumentException("Connector queue has to be added first");
    }

    // Blocks the calling thread until an element arrives; the deque is looked up without locking,
    // so it keeps working while producers hold the monitor of the offer methods.
    return ( (JDBCConfiguration) deque.take());
  } // takeQueueElement()

  /**
   * Liefert die momentane Grösse einer Warteschlange zurück
   * @param connector DatabaseConnector
   * @return int Anzahl von Elementen in der Warteschlange
   */
  public int getQueueSize(DatabaseConnector connector)
  {
    LinkedBlockingDeque deque = ( (LinkedBlockingDeque) cacheQueueByConnector.
                                 get(connector));

    if (deque == null)
    {
      throw new IllegalArgumentException("Connector queue has to be added first");
    }

    return (deque.size());
  }

  /**
   * Liefert alle Elemente aller Warteschlange zurück
   * @return int Gesamtanzahl von Elementen aller Warteschlangen
   */
  public int getTotalQueueSize()
  {
    int count = 0;

    for (Enumeration e = cacheQueueByConnector.keys();
         e.hasMoreElements(); )
    {
      DatabaseConnector connector = (DatabaseConnector) e.nextElement();
      LinkedBlockingDeque deque = ( (LinkedBlockingDeque) cacheQueueByConnector.
                                   get(connector));
      // Gives a momentary sum only; producers and the logger can change the deques while the loop
      // runs.
      count += deque.size();
    } // for

    return (count);
  } // getTotalQueueSize()

  /**
   * Liefert die Anzahl alle existierenden Warteschlangen
   * @return int Anzahl von Warteschlangen
   */
  public int getQueueCount()
  {
    return (cacheQueueByConnector.size());
  } // getQueueCount()

  /**
   * Erzeugt einen Logger der die Queue abarbeitet
   * @param connector DatabaseConnector
   * @param processor Verarbeitung für logging für das implementierte Objekt aus o
   */
  private void createLogger(DatabaseConnector connector,
                            ChangelogInsertProcessor processor)
  {
    String helpId = null;
    helpId = CommonsCore.getCacheValue(
        "COMMONS_HELP_ID_TASK_DIALOG_DATABASE_LOGGER");

    DatabaseLoggerTask dbLoggerTask = null;
    BackgroundTask bg = null;

    bg = DatabaseLoggerTask.createTask(connector,
                                       failsafeDir,
                                       0,
                                       null,
                                       helpId,
                                       false,
                                       null,
                                       null,
                                       processor);

    // The task's runnable is kept as the logger so getLogger and unregisterProducer can find it by
    // connector.
    dbLoggerTask = (DatabaseLoggerTask) bg.getRunnable();

    cacheLogger.put(connector,
                    dbLoggerTask);

    DockingManager manager = (DockingManager)
        CommonsCore.getInstance().getEventDispatcher().getSetting(DockingManager.class.
        getSimpleName(),
        (Object) null);

    // With a docking manager the task is started through it; otherwise a plain thread named after
    // the task description runs it at the task's priority.
    if (manager != null)
    {
      manager.startBackgroundTask(bg,
                                  bg.getIcon(),
                                  "Commons_DatabaseLoggerTaskDialog",
                                  null);
    }
    else
    {
      Thread thread = null;
      thread = new Thread(dbLoggerTask,
                          bg.getDescription());
      thread.setPriority(bg.getPriority());

      thread.start();
    } // else
  } // createLogger()

  /**
   * Liefert den Logger der die Queue abarbeitet
   * @param connector DatabaseConnector
   * @return DatabaseLoggerTask Logger
   */
  public DatabaseLoggerTask getLogger(DatabaseConnector connector)
  {
    return ( (DatabaseLoggerTask) cacheLogger.get(connector));
  } // getLogger()

  /**
   * Legt die Failsafe-Verzeichnis fest
   * @param failsafeDir Verzeichnis
   */
  public void setFailsafeDir(File failsafeDir)
  {
    // Null is allowed and clears the directory; a non-null directory must already exist.
    if ( (failsafeDir != null) &&
        ( (!failsafeDir.exists())))
    {
      throw new IllegalArgumentException("Failsafe directory must exist");
    }

    this.failsafeDir = failsafeDir;
  } // setFailsafeDir()

  /**
   * Liefert das Failsafe-Verzeichnis zurück
   * @return File Verzeichnis
   */
  public File getFailsafeDir()
  {
    return (failsafeDir);
  } // getFailsafeDir()

  /**
   * Loggt eine neue Verbindung
   * @param connector DatabaseConnector
   * @param connection Verbindung
   * @param connectionDescription Description
   */
  public static void logNewConnection(DatabaseConnector connector,
                                      Connection connection,
                                      String connectionDescription)
  {
    if (connection == null)
    {
      throw new NullPointerException();
    }

    // Connections from all managers share this static list.
    ALL_CONNECTIONS.addElement(new ConnectionDef(connector,
                                                 connection,
                                                 connectionDescription));
  } // logNewConnection()

  /**
   * Entfernt eine Verbindung
   * @param connector DatabaseConnector
   * @param connection Verbindung
   */
  public static void removeFromLog(DatabaseConnector connector,
                                   Connection connection)
  {
    String name = null;
    // Entries are matched by the unique name built from connector and connection, not by object
    // identity; only the first match is removed.
    name = ConnectionDef.getUniqueName(connector,
                                       connection);

    ConnectionDef currentConnectionDef = null;

    for (Enumeration e = ALL_CONNECTIONS.elements(); e.hasMoreElements();)
    {
      currentConnectionDef = (ConnectionDef) e.nextElement();

      if (currentConnectionDef.getName().equals(name))
      {
        ALL_CONNECTIONS.removeElement(currentConnectionDef);

        return;
      } // if
    } // for
  } // removeFromLog()

  /**
   * Liefert alle Verbindungen + dazugehörige Informationen.
   * @return Vector aller Connections (ConnectionDef Objekte)
   */
  public static Vector getConnectionLog()
  {
    // Returns the shared live list itself, so changes made by callers change the log.
    return (ALL_CONNECTIONS);
  } // getConnectionLog()

  /**
   * Liefert eine ConnectionDef.
   * @param connector DatabaseConnector
   * @param connection Datenbankverbindung
   * @return ConnectionDef
   */
  public static ConnectionDef findConnectionDef(DatabaseConnector connector,
                                                Connection connection)
  {
    String name = null;
    name = ConnectionDef.getUniqueName(connector,
                                       connection);

    ConnectionDef currentConnectionDef = null;

    for (Enumeration e = ALL_CONNECTIONS.elements(); e.hasMoreElements();)
    {
      currentConnectionDef = (ConnectionDef) e.nextElement();

      if (currentConnectionDef.getName().equals(name))
      {
        return (currentConnectionDef);
      } // if
    } // for

    return (null);
  } // findConnectionDef()

  /**
   * Erzeugt eine Verbindung für einen Connector.
   * @param connector DatabaseConnector
   * @return Connection
   */
  public Connection createNewConnection(DatabaseConnector connector)
  {
    try
    {
      // Exceptions are logged and turned into a null return, so callers must check for null.
      return (connector.createNewConnection());
    }
    catch (Exception e)
    {
      CommonsCore.logException(e);
    }

    return (null);
  } // createNewConnection()

  /**
   * Liefert alle Connector-Definitionen zurück.
   * @return List aller Connectoren (DatabaseConnectorDef Objekte)
   */
  public List getAllDatabaseConnectorDefs()
  {
    Enumeration e = null;
    List result = new ArrayList();
    Integer currentConnectorID = null;
    DatabaseConnector currentConnector = null;
    DatabaseConnectorDef currentConnectorDef = null;
    Pair pair = null;

    for (e = cacheConnectorByConnectorID.keys(); e.hasMoreElements();)
    {
      currentConnectorID = (Integer) e.nextElement();
      pair = (Pair) cacheConnectorByConnectorID.get(currentConnectorID);

      currentConnector = (DatabaseConnector)pair.getLeft();
      currentConnectorDef = (DatabaseConnectorDef)pair.getRight();
      // Refreshes the connected flag on the stored definition itself, so all callers share the
      // updated object.
      currentConnectorDef.setConnected(currentConnector.isConnected());

      result.add(currentConnectorDef);
    } // for

    return (result);
  } // getAllDatabaseConnectorDefs()

  /**
   * Liefert die Standard-Datenbank-URL für den Verbindungstreiber.
   * @param driver Verbindungstreiber
   * @return String URL
   */
  public abstract String getDefaultConnectionURL(DatabaseConnector driver);

  /**
   * Baut eine Datenbankverbindung auf.
   * @param driver Verbindungstreiber
   * @param mustValidate boolean (Verbindungaspekte überprüfen, also neuen/testen)
   * @param keepOldConnection Boolean
   * @param silent boolean (Benutzerinteraktion unterdrückt - Exception für die Benutzerschicht)
   * @return Datenbankverbindung wurde dadurch erzeugt
   */
  public abstract boolean connect(DatabaseConnector driver,
                                  boolean mustValidate,
                                  Boolean keepOldConnection,
                                  boolean silent);

  /**
   * Beendet eine Datenbankverbindung (vorher ggf. Transaktionen explizit abschliessen).
   * @param driver Verbindungstreiber
   * @return Datenbankverbindung wurde dadurch beendet
   */
  public abstract boolean disconnect(DatabaseConnector driver);

  /**
   * Löscht eine Verbindung intern und erzeugt sie neu.
   * @param driver Verbindungstreiber
   * @return Datenbankverbindung wurde dadurch erneuert
   */
  public abstract boolean reset(DatabaseConnector driver);

  /**
   * Vergleicht die erste Zahl der Version und prüft ob die verwendete Schemaversion neuer ist als
     die passende Versionsnummer der verwendeten Anwendungsversion.
   * @param schemaName Schemaname
   * @param applicationVersion Version (Anwendung)
   * @return true - wenn richtig, false - wenn nicht, oder Schemaversion nicht lesbar ist.
   */
  public abstract boolean isSchemaNewer(String schemaName,
                                        String applicationVersion);

  /**
   * Prüft ob eine Schema überhaupt aktualisiert werden kann (fehlende Update-Skripte im
     Ressourceverzeichnis oder falsche Update-Struktur).
   * @param driver DatabaseConnector
   * @param schemaProps SchemaProps
   * @return true - wenn es Update-Skripte gibt, false - wenn nicht
   **/
  public abstract boolean update(DatabaseConnector driver,
                                 SchemaProps schemaProps);

  /**
   * Abfrage ob die embedded Datenbank läuft.
   * @param alias Datenbank-ID
   * @return boolean true=läuft, false=läuft nicht
   */
  public abstract boolean isEmbeddedRunning(String alias);

  /**
   * Startet die Embedded-Datenbankverwaltung für eigene Ports (bei einem standalone-embedded nicht notwendig).
   * @param alias Datenbank-ID
   * @return boolean bei Erfolg die Anmeldung, ansonsten false
   */
  public abstract boolean startEmbedded(String alias);

  /**
   * Stopp der Embedded-Datenbankverwaltung.
   * @param alias Datenbank-ID
   * @return boolean true=gestoppt, false=nicht gestoppt oder nicht notwendig (klasse/dbtyp)
   */
  public abstract boolean stopEmbedded(String alias);

  /**
   * Aufruf bei embedded Ständig den Puffer in die Datenbankdatei zu überführen
   * und auf Festplatte zu schreiben.
   * @param alias Datenbank-ID
   * @return boolean true=geflushed, false=nicht geflushed oder nicht notwendig (klasse/dbtyp)
   */
  public abstract boolean flushEmbedded(String alias);

  /**
   * Aufruf bei embedded zum Freeze der Datenbank (Datei nachher lesbar)
   * @param alias Datenbank-ID
   * @return boolean true=geflushed, false=nicht geflushed oder nicht notwendig (klasse/dbtyp)
   */
  public abstract boolean freezeEmbedded(String alias);

  /**
   * Aufruf bei embedded zum Unfreeze der Datenbank (weiter schreibbar)
   * @param alias Datenbank-ID
   * @return boolean true=geflushed, false=nicht geflushed oder nicht notwendig (klasse/dbtyp)
   */
  public abstract boolean unfreezeEmbedded(String alias);

  /**
   * Führt ggf. ein Kennwort-wechsel im embedded aus um danach die Verbindung neu aufzubauen
   * @param alias Datenbank-ID
   * @param oldPassword altes Kennwort
   * @param newPassword neues Kennwort
   * @return boolean true=gewechselt, false=nicht notwendig (klasse/dbtyp)
   **/
  public abstract boolean changeEmbeddedPassword(String alias,
                                 String oldPassword,
                                 String newPassword);

  /**
   * Erzeugt eine Löschsitzung.
   * @param conn Verbindung
   * @param removeData True=Daten löschen, ansonsten false und nur die
    selektierten Knoten
   * @param removeTunables True=Tunables löschen, ansonsten nur in den
    selektierten Knoten, wenn nicht selektiert, dann Referenz löschen
   * @param controlFeldOverride boolean true=Kontrollfelder UNBEDINGT
    überschreiben, ansonsten nur wenn alle Knoten ausgewählt wurden.
   * @param isTransportSession boolean true=das Löschen stammt von einer
    XML-Transportsitzung
   * @return BackgroundTask Löschsitzung
   */
  public abstract BackgroundTask createNewSession(DatabaseConnection conn,
                                                  boolean removeData,
                                                  boolean removeTunables,
                                                  boolean controlFeldOverride,
                                                  boolean isTransportSession);

  /**
   * Initialisiert die Datenbankverbindung
   * @param conn Verbindung
   */
  public abstract void initializeConnection(DatabaseConnection conn);

  /*
   * Liefert die Schemaeigenschaften heraus.
   * @param connector JDBC-Connector (analog DatabaseDriver)
   * @param adapter Adapter
   * @return SchemaProps
   */
  public abstract SchemaProps getSchemaProps(DatabaseConnector connector,
                                             Connection adapter);

  /**
   * Liefert die Session-Benutzerkennung.
   * @return String Session-Benutzerkennung
   */
  public abstract String getSessionUserLogin(DatabaseConnector connector);

  /**
   * Liefert die Feigabe-Strategie relativ zum Hersteller
   * anzuwenden.
   * @return Bedingung für die Freigabestrategie
   */
  public abstract Condition getReleaseStrategy(DatabaseConnector connector);
} // class DatabaseManager
