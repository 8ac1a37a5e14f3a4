/*
 * Writes one audit row per domain or node operation into ESB_DOMAIN_LOG in the "esb_db" data
 * source. Each row holds the target domain and node, the caller's address and user name from
 * thread-local contexts, and the local domain and node from DomainService. The node-based overload
 * turns its objects into strings and calls the string overload, which fills in a default detail
 * text and inserts the row. The row's id is taken as the current maximum LOG_ID plus one, read on
 * the same connection just before the insert.
 */
package com.fensalor.esb.domain.log;

import com.fensalor.esb.base.communication.ClientInfo;
import com.fensalor.esb.base.communication.CommContext;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.communication.UserToken;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.log.DomainType;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.domain.DomainService;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class ESBDomainLogger {

    private static final Logger logger=Logger.getLogger(ESBDomainLogger.class.getName());

    private static final String TABLE_NAME="ESB_DOMAIN_LOG";

    /**
     * The sixteen placeholders are bound by position in log, so their order must stay in step with
     * this column list.
     */
    private static final String sql="insert into ESB_DOMAIN_LOG(LOG_ID,OPERATION_TYPE,OPERATION_TIME,DOMAIN_ID,DOMAIN_NAME,NODE_ID,NODE_NAME,ROUTER_NAME,CLIENT_IP,DETAIL,"
            + "LOCAL_DOMAIN_ID,LOCAL_DOMAIN_NAME,LOCAL_NODE_ID,LOCAL_NODE_NAME,LOCAL_ROUTER_NAME,USER_NAME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * A null domain is recorded as empty id and name. The node must not be null, because its id,
     * name and router name are read without a check.
     */
    public static void log(DomainType operationType,DomainInfo domain,AbstractNodeInfo node,String detail){
        String domainID="";
        String domainName="";
        if(domain != null){
            domainID=domain.getId();
            domainName=domain.getName();
        }
        log(operationType,domainID,domainName,node.getId(),node.getName(),node.getRouterName(),detail);
    }

    /**
     * Synchronized so that two calls in this JVM cannot read the same maximum id before either row
     * is inserted.
     */
    public static synchronized void log(DomainType operationType,String domainId,String domainName,String nodeId,String nodeName,String routerName,String detail){
        Connection conn=null;
        PreparedStatement stmt=null;
        try{
            //从threadlocal中获取当前用户的信息
            UserToken userToken =UserContext.getCurrentUserToken();
            //若用户信息为空，则表示发生在本机上
            String clientIp="";
            // The client address from the communication context is used first, as ip:port. An
            // ESBUserToken replaces it below with its own ip:port.
            ClientInfo clientInfo=CommContext.getCurrentClientInfo();
            if(clientInfo != null){
                clientIp=clientInfo.getClientIp() + ":" + clientInfo.getClientPort();
            }
            String userName="";
            if(userToken instanceof ESBUserToken){
                ESBUserToken esbUserToken=(ESBUserToken)userToken;
                clientIp=esbUserToken.getIp() + ":" + esbUserToken.getPort();
                userName=((ESBUserToken)userToken).getUserName();
            }
            else{
                // With no ESBUserToken, including when no token is present, the operation is
                // treated as a local one and recorded under the user "system".
                userName="system";
            }
            DomainInfo localdomain=DomainService.getInstance().getLocalDomainInfo();
            AbstractNodeInfo node=DomainService.getInstance().getLocalNodeInfo();
            String localDomainid="";
            String localDomainName="";
            if(localdomain != null){
                localDomainid=localdomain.getId();
                localDomainName=localdomain.getName();
            }
            // A default detail is built only when the caller passed none, and only for the six
            // listed types. Any other type keeps the null or empty detail.
            if(detail == null || detail.equals("")){
                switch(operationType){
                    // For sub-domain operations the local domain is the parent. For parent-domain
                    // operations the given domain is the parent. For agent operations the local
                    // domain is the parent and the node name is the agent name.
                    case ADD_SUB_DOMAIN:
                        detail="父域名:" + localDomainName + ",子域名:" + domainName;
                        break;
                    case DELETE_SUB_DOMAIN:
                        detail="父域名:" + localDomainName + ",子域名:" + domainName;
                        break;
                    case ADD_PARENT_DOMAIN:
                        detail="父域名:" + domainName + ",子域名:" + localDomainName;
                        break;
                    case DELETE_PARENT_DOMAIN:
                        detail="父域名:" + domainName + ",子域名:" + localDomainName;
                        break;
                    case ADD_AGENT:
                        detail="父域名:" + localDomainName + ",代理名:" + nodeName;
                        break;
                    case DELETE_AGENT:
                        detail="父域名:" + localDomainName + ",代理名:" + nodeName;
                        break;
                }
            }
            DataSourceInfo dsInfo=CommInvoker.getLocalService(IDataSourceConfigManager.class).getDataSource("esb_db");
            conn=DataSourceUtil.getConnection(dsInfo);
            stmt=conn.prepareStatement(sql);
            // The id comes from getMaxLogId on this same connection. For example, a current
            // maximum of 41 gives 42.
            stmt.setInt(1,getMaxLogId(conn));
            stmt.setString(2,operationType.toString());
            stmt.setTimestamp(3,new Timestamp(System.currentTimeMillis()));
            stmt.setString(4,domainId);
            stmt.setString(5,domainName);
            stmt.setString(6,nodeId);
            stmt.setString(7,nodeName);
            stmt.setString(8,routerName);
            stmt.setString(9,clientIp);
            stmt.setString(10,detail);
            stmt.setString(11,localDomainid);
            stmt.setString(12,localDomainName);
            // The local node is dereferenced without a null check, unlike the local domain above.
            stmt.setString(13,node.getId());
            stmt.setString(14,node.getName());
            stmt.setString(15,node.getRouterName());
            stmt.setString(16,userName);
            stmt.execute();
        }
        catch(ESBException e){
            logger.error("获取系统数据源连接失败",e);
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
        }
        finally{
            // Runs on every path, including a failure before the statement or connection exists.
            JDBCUtil.close(stmt);
            JDBCUtil.close(conn);
        }
    }

    /**
     * Returns one more than the largest LOG_ID. On an empty table, max() gives SQL NULL and getInt
     * reads it as 0, so the result is 1.
     */
    private static int getMaxLogId(Connection conn){
        Statement stmt=null;
        ResultSet rs=null;
        String sql="select max(LOG_ID) from ESB_DOMAIN_LOG";
        int id=0;
        try{
            stmt=conn.createStatement();
            rs=stmt.executeQuery(sql);
            if(rs.next()){
                id=rs.getInt(1) + 1;
            }
        }
        catch(SQLException e){
            // If the query fails, 0 is returned as the id.
            logger.error(e.getMessage());
            return id;
        }
        finally{
            JDBCUtil.close(rs);
            JDBCUtil.close(stmt);
        }
        return id;
    }
}
