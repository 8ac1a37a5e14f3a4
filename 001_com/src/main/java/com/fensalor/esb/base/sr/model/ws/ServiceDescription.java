/*
 * Serializable model of one registered service from SR_WEB_SERVICE, carrying its identity, owning
 * organization, nodes, approval state and timestamps. routeName may hold several node route names
 * joined by commas, so a reader must split it on commas. The two parallel lists, categories and
 * categoryNames, pair each category id with its name by position; they start empty rather than
 * null, but the setters replace them independently, so nothing here keeps their lengths equal.
 * serviceOperations is not a column: it holds what the current user may do to the service and
 * starts null.
 */
package com.fensalor.esb.base.sr.model.ws;

import com.fensalor.esb.base.sr.model.auth.Contact;
import com.fensalor.esb.base.sr.model.auth.SROperations;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 服务注册库中的服务描述, 对应表 SR_WEB_SERVICE.
 */
public class ServiceDescription implements Serializable {

	private static final long serialVersionUID = -5897746292738889650L;

	/**
	 * 服务id (WS_ID)
	 */
	private String id;

	/**
	 * 服务名 (NAME)
	 */
	private String name;

	/**
	 * 服务标识 (WS_IDENTIFICATION)
	 */
	private String identification;

	/**
	 * 所属组织机构id (ORG_ID)
	 */
	private String orgId;

	/**
	 * 服务所在节点的路由名, 多个以逗号分隔 (ROUTE_NAME)
	 */
	private String routeName;

	/**
	 * 是否透明代理 (TRANSPARENT_PROXY)
	 */
	private boolean transparentProxy;

	/**
	 * 负责人 (CONTACT_ID)
	 */
	private Contact responsiblePerson;

	/**
	 * 是否为从其他服务注册库分发来的服务 (IS_DISTRIBUTED)
	 */
	private boolean distributedService;

	/**
	 * 分发来源服务注册库的路由名 (SOUCE_SR_ROUTE_NAME)
	 */
	private String sourceSRRouteName;

	/**
	 * 描述 (DESCRIPTION)
	 */
	private String description;

	/**
	 * 审批状态 (STATUS)
	 */
	private ServiceStatus status;

	/**
	 * 注册时间 (REGIST_DATE)
	 */
	private Timestamp registDate;

	/**
	 * 最近修改时间 (LAST_MODIFY_DATE)
	 */
	private Timestamp lastModify;

	/**
	 * 审批意见 (APPROVE_OPINION)
	 */
	private String approveOpinion;

	/**
	 * 审批时间 (APPROVE_DATE)
	 */
	private Timestamp approveDate;

	/**
	 * 所属分类id (SR_WS_TO_CATEGORY)
	 */
	private List<String> categories = new ArrayList<String>();

	/**
	 * 所属分类名, 与 categories 一一对应
	 */
	private List<String> categoryNames = new ArrayList<String>();

	/**
	 * 当前用户对该服务可做的操作
	 */
	private Set<SROperations> serviceOperations;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * Comma-separated list; for example "a,b" names two nodes, and a single route name contains no
	 * comma.
	 */
	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	/**
	 * Primitive boolean, so it reads false rather than null when never set; the same holds for
	 * distributedService.
	 */
	public boolean isTransparentProxy() {
		return transparentProxy;
	}

	public void setTransparentProxy(boolean transparentProxy) {
		this.transparentProxy = transparentProxy;
	}

	public Contact getResponsiblePerson() {
		return responsiblePerson;
	}

	public void setResponsiblePerson(Contact responsiblePerson) {
		this.responsiblePerson = responsiblePerson;
	}

	public boolean isDistributedService() {
		return distributedService;
	}

	public void setDistributedService(boolean distributedService) {
		this.distributedService = distributedService;
	}

	/**
	 * Set independently of distributedService, so nothing here keeps a source name off a local
	 * service or requires one for a distributed service.
	 */
	public String getSourceSRRouteName() {
		return sourceSRRouteName;
	}

	public void setSourceSRRouteName(String sourceSRRouteName) {
		this.sourceSRRouteName = sourceSRRouteName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ServiceStatus getStatus() {
		return status;
	}

	public void setStatus(ServiceStatus status) {
		this.status = status;
	}

	public Timestamp getRegistDate() {
		return registDate;
	}

	public void setRegistDate(Timestamp registDate) {
		this.registDate = registDate;
	}

	public Timestamp getLastModify() {
		return lastModify;
	}

	public void setLastModify(Timestamp lastModify) {
		this.lastModify = lastModify;
	}

	public String getApproveOpinion() {
		return approveOpinion;
	}

	public void setApproveOpinion(String approveOpinion) {
		this.approveOpinion = approveOpinion;
	}

	public Timestamp getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(Timestamp approveDate) {
		this.approveDate = approveDate;
	}

	/**
	 * Returns the live list; adding an id here without adding its name to getCategoryNames breaks
	 * the positional pairing.
	 */
	public List<String> getCategories() {
		return categories;
	}

	/**
	 * Replaces the list by reference and may set it to null, dropping the empty-list default.
	 */
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public List<String> getCategoryNames() {
		return categoryNames;
	}

	public void setCategoryNames(List<String> categoryNames) {
		this.categoryNames = categoryNames;
	}

	/**
	 * Null until set, since unlike the category lists this set has no initial value.
	 */
	public Set<SROperations> getServiceOperations() {
		return serviceOperations;
	}

	public void setServiceOperations(Set<SROperations> serviceOperations) {
		this.serviceOperations = serviceOperations;
	}

}
