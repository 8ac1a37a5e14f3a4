/*
 * Stores agent records in the SR_AGENT table and gates most operations with permission checks
 * through PermissionUtil. Each method opens its own connection from SRService and closes it in a
 * finally block, so no connection is shared between calls. Registering an agent grants OWNER on
 * the new AGENT resource. That grant is what removeAgent and updateAgent check, and removeAgent
 * takes it back from the current user after the row is deleted.
 */
package com.fensalor.esb.sr.agent;

import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.AgentManager;
import com.fensalor.esb.base.sr.model.agent.AgentInfo;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.Resource;
import com.fensalor.esb.base.sr.model.auth.ResourceType;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.sr.auth.PermissionManagerImpl;
import com.fensalor.esb.sr.auth.PermissionUtil;
import com.fensalor.esb.sr.mbean.SRService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AgentManagerImpl implements AgentManager {
	
	@Override
	public void registerAgent(AgentInfo agent) throws SRException {
		// Passes when the user holds ADMINISTRATOR or REGISTER_AGENT as a system permission, or
		// REGISTER_AGENT on the web service named by the agent's wsId; only when both checks fail
		// is registration refused.
		if (!PermissionUtil.hasAnySystemPermission(
                Permission.ADMINISTRATOR, 
                Permission.REGISTER_AGENT) && 
            ! PermissionUtil.hasAnyObjectPermission(
                agent.getWsId(), 
                ResourceType.WEB_SERVICE, 
                Permission.REGISTER_AGENT)) {
            throw new SRException("用户没有权限注册代理");
        }
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			// The duplicate test matches either the same AGENT_ID or the same ROUTE_NAME plus
			// AGENT_SERVICE_NAME pair. For example, a new id with an existing route and service
			// pair counts as already registered.
			String sql = "SELECT AGENT_ID FROM SR_AGENT WHERE AGENT_ID=? OR (ROUTE_NAME=" +
					"? AND AGENT_SERVICE_NAME=?)";
			// An existing record makes the method return quietly, with no insert and no owner
			// grant; the finally block still closes the connection while ps is still null.
			if(JDBCUtil.isExistRecords(conn, sql, new Object[]{agent.getId(), agent.getRouteName(), agent.getAgentServiceName()})){
				//如果代理已经存在,则返回
				return;
			}
			ps = conn.prepareStatement("INSERT INTO SR_AGENT(AGENT_ID,WS_ID,USER_ID,ROUTE_NAME,AGENT_SERVICE_NAME,DESCRIPTION" +
					") VALUES(?,?,?,?,?,?)");
			ps.setString(1, agent.getId());
			ps.setString(2, agent.getWsId());
			ps.setString(3, agent.getUserId());
			ps.setString(4, agent.getRouteName());
			ps.setString(5, agent.getAgentServiceName());
			ps.setString(6, agent.getDescription());
			ps.execute();
			// Runs only after the insert succeeds, making the caller OWNER of the agent so they
			// can later update or remove it.
			PermissionManagerImpl.addObjectOwnerPermission(new Resource(agent.getId(), ResourceType.AGENT));
		}catch (SQLException e) {
			// Only SQLException is wrapped here; an SRException from the owner grant propagates
			// unchanged.
			throw new SRException("注册代理失败：" + agent);
		} finally{
			JDBCUtil.close(ps, conn);
		}
	}
	
	@Override
	public void removeAgent(String agentId) throws SRException {
		// Removal needs ADMINISTRATOR or OWNER on the agent itself, unlike registration, which
		// looks at the web service.
		if (! PermissionUtil.hasAnySystemPermission(
                Permission.ADMINISTRATOR) &&
            ! PermissionUtil.hasAnyObjectPermission(
                agentId, 
                ResourceType.AGENT,
                Permission.OWNER)) {
            throw new SRException("用户没有权限删除代理");
        }
		Connection conn = SRService.createConnection();
		try {
			// Deleting an id that has no row affects zero rows and raises no error.
			JDBCUtil.execute(conn, "DELETE FROM SR_AGENT WHERE AGENT_ID=?", new Object[]{agentId});
		} catch (SQLException e) {
			throw new SRException("删除代理失败:" + agentId, e);
		} finally{
			JDBCUtil.close(conn);
		}
		// Reached only if the delete did not throw; it revokes OWNER on this agent for the current
		// user alone.
		PermissionUtil.removeObjectPermission( 
                Permission.OWNER,
				agentId, 
				ResourceType.AGENT);
	}
	
	public void updateAgent(AgentInfo agent) throws SRException {
		if (! PermissionUtil.hasAnySystemPermission(
                Permission.ADMINISTRATOR) &&
            ! PermissionUtil.hasAnyObjectPermission(
                agent.getId(), 
                ResourceType.AGENT,
                Permission.OWNER)) {
            throw new SRException("用户没有权限更新代理");
        }
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		try {
			// IllegalStateException is unchecked, so it is not caught as SQLException and reaches
			// the caller as is. The finally block still closes the connection.
			if(!JDBCUtil.isExistRecords(conn, "SELECT AGENT_ID FROM SR_AGENT WHERE AGENT_ID=?", new Object[]{agent.getId()})){
				throw new IllegalStateException("代理不存在：" + agent);
			}
			// Every column except AGENT_ID is overwritten from the given object, so fields the
			// caller left unset are written as well.
			String sql = "UPDATE SR_AGENT SET WS_ID=?,USER_ID=?,ROUTE_NAME=?,AGENT_SERVICE_NAME=?,DESCRIPTION=? WHERE AGENT_ID=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, agent.getWsId());
			ps.setString(2, agent.getUserId());
			ps.setString(3, agent.getRouteName());
			ps.setString(4, agent.getAgentServiceName());
			ps.setString(5, agent.getDescription());
			ps.setString(6, agent.getId());
			ps.execute();
		} catch (SQLException e) {
			throw new SRException("更新服务分类失败:" + agent, e);
		} finally{
			JDBCUtil.close(ps, conn);
		}
	}
	
	@Override
	public List<AgentInfo> getAgentList(String wsId) throws SRException {
		// Listing needs ADMINISTRATOR, or OWNER or MONITOR_WEB_SERVICE on the web service.
		if (! PermissionUtil.hasAnySystemPermission(
                Permission.ADMINISTRATOR) &&
            ! PermissionUtil.hasAnyObjectPermission(
                wsId, 
                ResourceType.WEB_SERVICE, 
                Permission.OWNER,
                Permission.MONITOR_WEB_SERVICE)) {
            throw new SRException("用户没有权限查看服务信息");
        }
		List<AgentInfo> agents = new ArrayList<>();
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT * FROM SR_AGENT WHERE WS_ID=?");
			ps.setString(1, wsId);
			rs = ps.executeQuery();
			// No matching rows gives an empty list, never null.
			while(rs.next()){
				AgentInfo agent = new AgentInfo();
				agent.setId(rs.getString("AGENT_ID"));
				// wsId comes from the argument, which the WHERE clause already guarantees equals
				// the row's WS_ID.
				agent.setWsId(wsId);
				agent.setUserId(rs.getString("USER_ID"));
				agent.setRouteName(rs.getString("ROUTE_NAME"));
				agent.setAgentServiceName(rs.getString("AGENT_SERVICE_NAME"));
				agent.setDescription(rs.getString("DESCRIPTION"));
				agents.add(agent);
			}
		} catch (SQLException e) {
			throw new SRException("查询服务代理失败:" + wsId, e);
		} finally{
			JDBCUtil.close(rs, ps, conn);
		}
		return agents;
	}
	
	public AgentInfo getAgent(String agentId) throws SRException {
		AgentInfo agent = new AgentInfo();
		Connection conn = SRService.createConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT * FROM SR_AGENT WHERE AGENT_ID=?");
			ps.setString(1, agentId);
			rs = ps.executeQuery();
			// AGENT_ID is expected to identify one row; only the first row read is used.
			if(rs.next()){
				agent.setId(rs.getString("AGENT_ID"));
				agent.setWsId(rs.getString("WS_ID"));
				agent.setUserId(rs.getString("USER_ID"));
				agent.setRouteName(rs.getString("ROUTE_NAME"));
				agent.setAgentServiceName(rs.getString("AGENT_SERVICE_NAME"));
				agent.setDescription(rs.getString("DESCRIPTION"));
			} else {
				// A missing agent throws instead of returning an empty AgentInfo, and like
				// updateAgent this is not turned into SRException.
				throw new IllegalStateException("代理不存在：" + agentId);
			}
		} catch (SQLException e) {
			throw new SRException("查询服务代理失败:" + agentId, e);
		} finally{
			JDBCUtil.close(rs, ps, conn);
		}
		return agent;
	}


}
