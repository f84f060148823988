/*
 * Reacts to a committed transaction that moves an organization from one virtual server to another.
 * It reads the old and new server names and the organization short name from the property map.
 * When the position service files are deployed and the service is enabled, the server named as new
 * loads the organization's positions into memory and enables the listener. The server named as old
 * enables the listener and clears that organization's in-memory data.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.service.PositionServiceProviderC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.user.Organization;

import java.util.HashMap;

public class EnablePositionOnVirtualServerFunctor implements RemoteTransactionNotification {
  private Log log =LogFactory.getLog(EnablePositionOnVirtualServerFunctor.class);
  public static final String SHORTNAME_KEY="shortName";
  
  public static final String OLD_VS_KEY="OLDVIRTUALSERVER";
  public static final String NEW_VS_KEY="NEWVIRTUALSERVER";

  public void onCommit(HashMap props) {
    log.info("EnablePositionOnVirtualServerFunctor.onCommit. Props are "+props);
    String oldvs=  (String)props.get(OLD_VS_KEY);
    String newvs=  (String)props.get(NEW_VS_KEY);
    // A move to the same server does nothing. If either name is null this check is skipped, and
    // the server comparisons below decide what happens.
    if(oldvs!=null&& newvs!=null&& oldvs.equals(newvs)){
      log.error("EnablePositionOnVirtualServerFunctor.onCommit..Both old and new are same "+oldvs);
      return;
    }
    Organization org= ReferenceDataCacheC.getInstance().getOrganization((String)props.get(SHORTNAME_KEY));

    VirtualServer vs=RuntimeFactory.getServerRuntimeMBean().getVirtualServer();
    if(PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPositionServiceJarFilesDeployed() &&
        PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPosServiceEnabled()){
      // Comparing each name against this process's own virtual server short name tells which side
      // of the move this node is on. A node matching neither name does nothing.
      if(newvs!=null && newvs.equals(vs.getShortName() )   ){
        PositionsDBHandlerC.loadPositionInMemoryDB(org);
        PositionsDBHandlerC.enableListener();

      }
      else if(oldvs!=null && oldvs.equals(vs.getShortName() )   ){

        try {
          PositionsDBHandlerC.enableListener();
          PositionServiceProviderC.getInstance().clearMemoryDBForOrg(org);
        }
        catch(Exception ex){
          // A failure while clearing is only logged, so the commit notification itself never
          // throws from this branch.
          log.error("EnablePositionOnVirtualServerFunctor.onCommit..Exception in clearning in-memory db "+ex,ex);
        }
      }
    }
  }
}
