/*
 * Removes a service from every remote registry it was distributed to, then from the local
 * registry. process checks SR_DISTRIBUTE_SERVICES for the service id. If any rows exist,
 * distributeRemoveEvent forwards the same RemoveServiceEvent to each recorded route and deletes
 * that route's row. The local removal happens only when the service still exists in
 * SR_WEB_SERVICE.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.DistributeManager;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.service.RemoveServiceEvent;
import com.fensalor.esb.base.sr.model.distribute.DistributeServiceInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;
import com.fensalor.esb.sr.mbean.SRService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class RemoveServiceHandler extends SREventHandler<RemoveServiceEvent> {
  @Override
  protected void process(RemoveServiceEvent event) throws SRException {
    
    String wsId = event.getServiceDescription().getId();
    String sql = "SELECT * FROM SR_DISTRIBUTE_SERVICES WHERE WS_ID = ? ";
    Connection conn = null;
    try {
      conn = SRService.createConnection();
      if (JDBCUtil.isExistRecords(conn, sql, wsId)) {
        distributeRemoveEvent(wsId, event);
      }
      ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
      String wsSql = "SELECT * FROM SR_WEB_SERVICE WHERE WS_ID = ?";
      // This check means that when the same event reaches a registry where the service is absent,
      // removeService is not called.
      if(JDBCUtil.isExistRecords(conn, wsSql, wsId)){
    	  serviceManager.removeService(wsId);
      }
    } catch (SQLException e) {
      throw new SRException("查询服务失败，服务ID:" + wsId, e);
    } finally {
      JDBCUtil.close(conn);
    }
  }

  public static void distributeRemoveEvent(String wsId, RemoveServiceEvent event) throws SRException {
    DistributeManager distributeManager = CommInvoker.getLocalService(DistributeManager.class);
    List<DistributeServiceInfo> infos = distributeManager.getDistributeServiceInfoByService(wsId);
    Connection conn = null;
    try {
      conn = SRService.createConnection();
      for (DistributeServiceInfo info : infos) {
        // The row for a route is deleted only after its send returns. Any failure, whether in the
        // send or in SQL, ends the loop as an SRException and leaves the rows for the remaining
        // routes in place.
        EventManager.sendEvent(info.getRemoteSRRouteName(), event);
        String sql = "DELETE FROM SR_DISTRIBUTE_SERVICES WHERE ROUTE_NAME = ? AND WS_ID = ? ";
        JDBCUtil.execute(conn, sql, info.getRemoteSRRouteName(), wsId);
      }
    } catch (Exception e) {
      throw new SRException(e);
    } finally {
      JDBCUtil.close(conn);
    }
  }
}
