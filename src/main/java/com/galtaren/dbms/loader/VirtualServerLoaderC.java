/*
 * Creates or updates VirtualServerC records from an input file inside one transaction. load first
 * caches every stored server type and every stored server by short name, then processes the file
 * through loadVirtualServers, which reuses a cached server or makes a new one and copies each
 * supplied attribute onto it. The type cache must be filled before any record is handled, because
 * each record resolves its server type by short name from it.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerTypeC;

import java.util.HashMap;
import java.util.Vector;

public class VirtualServerLoaderC
   extends FileLoaderC
   implements DataLoader {
   public static final String NAME                   = "Integral5 Virtual Servers Loader";

   /**
    * Property keys read from each input record in loadVirtualServers.
    */
   public static final String SERVER_GROUP_KEY       = "ServerGroup";

   public static final String MACHINE_NAME_KEY       = "MachineName";

   public static final String SERVER_STATUS_KEY      = "ServerStatus";

   public static final String VIRTUAL_SERVER_TYPE_KEY = "VirtualServerType";

   public static final String MULTICAST_ENABLED      = "MulticastEnabled";

   public static final String PROP_MGT_ENABLED       = "PropMgtEnabled";

   public static final String STUNNEL_IP             = "STunnelIP";

   public static final String STUNNLE_PORT           = "STunnelPort";

   public static final String DNS_NAMES              = "DNSNames";

   /**
    * Both caches are keyed by short name and are rebuilt on every call to load.
    */
   private HashMap            virtualServerTypes;

   private HashMap            virtualServers;

   public VirtualServerLoaderC()
   {
      super(NAME);

   }

   /**
    * Loads all the virtual server in the repository to a DBMS.
    * 
    * @return boolean true if no exception to load is thrown, false otherwise
    */
   public boolean load(String aFileName)
   {
      boolean passed = true;
      // The caches are filled inside the transaction before the file is read; both cache loaders
      // return true, so only the file step can make passed false before it reaches endTransaction.
      startTransaction();

      // Loading virtual server types
      passed &= loadVirtualServerTypesInMemory();
      // Loading virtual servers
      passed &= loadVirtualServersInMemory();
      // Loading the new virtual servers
      passed &= loadVirtualServers4_0(aFileName);
      endTransaction(passed);
      return passed;
   }

   private boolean loadVirtualServerTypesInMemory()
   {
      virtualServerTypes = new HashMap();
      Vector objs = getTransaction().readAllObjects(VirtualServerTypeC.class);

      for (int i = 0; i < objs.size(); i++) {

         NamedEntity ne = (NamedEntity) objs.elementAt(i);
         virtualServerTypes.put(ne.getShortName(), ne);
      }
      return true;
   }

   private boolean loadVirtualServersInMemory()
   {
      virtualServers = new HashMap();
      // A later stored server with a repeated short name replaces the earlier one in the map.
      Vector objs = getTransaction().readAllObjects(VirtualServerC.class);

      for (int i = 0; i < objs.size(); i++) {

         NamedEntity ne = (NamedEntity) objs.elementAt(i);
         virtualServers.put(ne.getShortName(), ne);
      }
      return true;
   }

   public Object loadVirtualServers(HashMap props)
   {
      VirtualServer vs = null;

      String shortName = (String) props.get("ShortName");

      try {
         String serverGroup = (String) props.get(SERVER_GROUP_KEY);
         String serverStatus = (String) props.get(SERVER_STATUS_KEY);
         String machineName = (String) props.get(MACHINE_NAME_KEY);
         String virtualServerType = (String) props.get(VIRTUAL_SERVER_TYPE_KEY);
         String multicastEnabled = (String) props.get(MULTICAST_ENABLED);
         String propMgtEnabled = (String) props.get(PROP_MGT_ENABLED);
         String sTunnelIP = (String) props.get(STUNNEL_IP);
         String sTunnelPort = (String) props.get(STUNNLE_PORT);
         String dnsNames = (String) props.get(DNS_NAMES);

         // Every raw value is logged at warn level as one comma-separated line, with missing
         // values written as "null" and a trailing comma.
         StringBuilder sb = new StringBuilder(50);
         sb.append(serverGroup).append(",");
         sb.append(serverStatus).append(",");
         sb.append(machineName).append(",");
         sb.append(virtualServerType).append(",");
         sb.append(multicastEnabled).append(",");
         sb.append(propMgtEnabled).append(",");
         sb.append(sTunnelIP).append(",");
         sb.append(sTunnelPort).append(",");
         sb.append(dnsNames).append(",");
         log.warn(sb.toString());

         // A record without ShortName is skipped and the method returns null.
         if (shortName != null) {
            vs = (VirtualServerC) virtualServers.get(shortName);
            // New servers are not put into virtualServers, so the cache holds only what was stored
            // when load began.
            if (vs == null) {
               // Create a new vs object
               vs = new VirtualServerC();

            }

            // Reused and new servers alike go through registerObject, and the instance it returns
            // is the one changed below.
            vs = (VirtualServerC) getTransaction().registerObject(vs);

            setNamedEntityAttributes(vs, props);

            // A missing or unknown type name leaves the server's current type unchanged.
            VirtualServerTypeC vsType = (VirtualServerTypeC) virtualServerTypes
                  .get(virtualServerType);
            if (vsType != null) {
               vs.setVirtualServerType(vsType);
            }
            // Empty strings are ignored for the group and the two flags, but status, machine name,
            // tunnel address, tunnel port and DNS names accept an empty string and overwrite the
            // stored value.
            if (serverGroup != null && !("".equals(serverGroup))) {
               vs.setServerGroup(serverGroup);
            }
            if (serverStatus != null) {
               vs.setServerStatus(serverStatus);
            }
            if (machineName != null) {
               vs.setMachineName(machineName);
            }
            if (multicastEnabled != null && !("".equals(multicastEnabled))) {
               // parseBoolean gives true only for "true" in any letter case, so "yes" or "1" turn
               // the flag off.
               boolean isEnabled = Boolean.parseBoolean(multicastEnabled);
               vs.setMulticastEnabled(isEnabled);
            }
            if (propMgtEnabled != null && !("".equals(propMgtEnabled))) {
               boolean isPropMgtEnabled = Boolean.parseBoolean(propMgtEnabled);
               vs.setPropMgtEnabled(isPropMgtEnabled);
            }
            if (sTunnelIP != null) {
               vs.setStunnelIP(sTunnelIP);
            }
            if (sTunnelPort != null) {
               vs.setStunnelPort(sTunnelPort);
            }
            if (dnsNames != null) {
               vs.setDnsNames(dnsNames);
            }
         }

      } catch (Exception e) {
         // Any exception while handling the record is logged with its short name and the record
         // yields null.
         logError("Error processing Virtual server " + shortName, e);
         vs = null;
      }
      return vs;

   }

   public boolean loadVirtualServers4_0(String aFileName)
   {
      // The file is handed to the inherited loadNewObjects together with the name of
      // loadVirtualServers as the method for each record.
      return loadNewObjects("Type", aFileName, "loadVirtualServers");
   }

   public static void main(String[] args)
   {
      VirtualServerLoaderC loader = new VirtualServerLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading types", e);
      }
   }

}
