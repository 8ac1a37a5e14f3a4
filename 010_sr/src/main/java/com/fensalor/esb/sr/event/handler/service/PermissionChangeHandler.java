/*
 * On a role permission change, reads every distinct route name from SR_WEB_SERVICE and sends each
 * one a permission update event carrying the user id from the incoming event.
 */
package com.fensalor.esb.sr.event.handler.service;

import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.event.permission.PermissionChangeEvent;
import com.fensalor.esb.base.sr.event.service.UpdateServicePermissionEvent;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;
import com.fensalor.esb.sr.mbean.SRService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
* 分站角色权限变更事件处理器
*/
public class PermissionChangeHandler extends SREventHandler<PermissionChangeEvent> {

	/**
	* 处理变更事件
	* 接收到变更事件后，去注册库中查询所有注册信息的RouteName，并将该变更信息发给这些路由
	* @param event 权限变更事件
	* @throws SRException SR库逻辑错误
	*/
	@Override
	protected void process(PermissionChangeEvent event) throws SRException {
		//取所有注册信息中的RouteName
		Connection conn = SRService.createConnection();
		String sql = "SELECT DISTINCT ROUTE_NAME FROM SR_WEB_SERVICE";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			// A new event object is built for each route. Any failure, from the query or from a
			// send, is wrapped in one SRException and stops further sends, and the result set,
			// statement and connection are closed in finally.
			while(rs.next()){
				String routeName = rs.getString("ROUTE_NAME");
				UpdateServicePermissionEvent tEvent = new UpdateServicePermissionEvent();
				tEvent.setUserId(event.getUserId());
				EventManager.sendEvent(routeName, tEvent);
				
			}
			
		} catch (Exception e){
			throw new SRException("分发权限变更事件失败", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}

	}

}
