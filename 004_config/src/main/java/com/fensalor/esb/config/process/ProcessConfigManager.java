/*
 * Manages message-flow process resources as a singleton. It keeps an in-memory map from process id
 * to ProcessInfo, filled at construction from each resource's XML file, and stores each process as
 * three files in its resource directory: id.xml holds the marshalled ProcessInfo, id.par holds the
 * packaged content bytes and id.gif holds the image. create and update run the same sequence:
 * validate, check the system-variable relation model, authorize, ensure the category exists, write
 * the files through saveProcessConfig, save the relation model, refresh the map, then log and post
 * an event. Existence checks for reads, updates and deletes consult the map rather than the disk,
 * so every write or delete path updates the map alongside the files and the variable relations.
 */
package com.fensalor.esb.config.process;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ICategoryManager;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.common.model.optimize.VarOptimizeInfo;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.process.IProcessConfigManager;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.resource.process.model.processinput.ProcessInputModel;
import com.fensalor.esb.base.resource.process.model.processinvoker.ProcessInvokerModel;
import com.fensalor.esb.base.resource.process.model.processoutput.ProcessOutputModel;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.resource.systemvar.ISystemVarManager;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarProcessRelationModel;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.process.swap.ProcessConfigSwapFactory;
import com.fensalor.esb.config.process.swap.ProcessConfigUtil;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.esb.config.systemvar.SystemVarManager;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * Obtained only through getInstance; the constructor is private and loads every stored process
 * before the instance is published.
 */
public class ProcessConfigManager implements IProcessConfigManager {
	private static Logger logger = Logger.getLogger(ProcessConfigManager.class
			.getName());
	/**
	 * Static initializers run in textual order, so rootCategory is still null while this
	 * constructor runs. init uses only static Category lookups, so it does not depend on
	 * rootCategory; code added to the constructor that touches rootCategory would see null.
	 */
	private static final ProcessConfigManager INSTANCE = new ProcessConfigManager();
	/**
	 * Root of the MESSAGEFLOW category tree; every CategoryInfo path in this class is resolved
	 * against it with getCategory.
	 */
	private static Category rootCategory = CategoryConfigService.INSTANCE
			.getCategory(CategoryType.MESSAGEFLOW);
	/**
	 * Looked up once from the local services; create and update throw before authorizing when it
	 * is null.
	 */
	private ICategoryManager categoryManager = null;

	/**
	 * Cache keyed by process id, and the only source for exists, getInfo and getAllInfo; it is a
	 * plain HashMap.
	 */
	private Map<String, ProcessInfo> existProcesses = new HashMap<String, ProcessInfo>();

	public static ProcessConfigManager getInstance() {
		return ProcessConfigManager.INSTANCE;
	}

	private ProcessConfigManager() {
		this.categoryManager = CommInvoker
				.getLocalService(ICategoryManager.class);
		// A load failure is logged, not rethrown, so the singleton is still built. It then holds
		// the entries that init had already put before the failing id, and exists reports every
		// later id as absent.
		try {
			this.init();
		} catch (ESBException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * For each MESSAGEFLOW id, init locates id.xml and unmarshals it into the cache. A missing XML
	 * file (thrown by getInfoFileFromResourceInfo) or a JAXB error stops the loop, so the
	 * remaining ids are not loaded.
	 */
	@SuppressWarnings("unchecked")
	private void init() throws ESBException {

		Set<String> ids = Category
				.getAllIdsByType(CategoryType.MESSAGEFLOW);
		for (String id : ids) {
			ResourceInfo resource = Category.getResourceInfo(
					CategoryType.MESSAGEFLOW, id);
			File file = getInfoFileFromResourceInfo(resource);
			ProcessInfo process;
			try {
				process = JAXBUtil.unmarshToObjBinding(ProcessInfo.class, file);
				existProcesses.put(id, process);
			} catch (JAXBException e) {
				throw new ESBException(ExceptionCode.CONF_PROCESS,
						"读取流程模型文件出错。");
			}

		}
	}

	/**
	 * 创建流程模型
	 * 
	 * @param categoryInfo
	 *            类别信息
	 * @param processInfo
	 *            流程模型信息
	 * @param contents
	 *            流程整个打包成*.par文件内容
	 * @param image
	 *            流程图片信息
	 * @param lockVersion
	 *            是否锁定版本
	 * @param desc
	 *            新版本描述信息
	 * @param model
	 *            系统变量分析结果
	 * @throws ESBException
	 */
	public boolean create(CategoryInfo categoryInfo, ProcessInfo processInfo,
			byte[] contents, byte[] image, boolean lockVersion, String desc,
			Map<String, String> extAttributes, SystemVarProcessRelationModel model)
			throws ESBException {
		// 验证参数
		this.validate(categoryInfo, processInfo, contents, image);

		// Duplicate detection uses the cache only; an id whose files exist on disk but are absent
		// from the map passes this check.
		if (this.exists(processInfo.getId())) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
					+ processInfo.getName() + "(" + processInfo.getId() + ")"
					+ "已存在.");
		}

		// 检查系统变量分析结果
		this.checkSystemAnalyseResult(model, processInfo);

		// 验证权限
		if (this.categoryManager == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "类别管理系统出错。");
		}
		// Authorization for "add" happens before the category is created or updated, so a refused
		// caller leaves the category tree unchanged.
		ResourceAuthHelper.auth(categoryInfo, CategoryType.MESSAGEFLOW,
				processInfo.getId(), "add");
		// The category must exist before the rootCategory.getCategory lookup below, which resolves
		// the path to the node that will own the resource.
		this.categoryManager.createOrUpdateCategory(
				CategoryType.MESSAGEFLOW, categoryInfo);

		// 创建资源信息
		Category category = rootCategory.getCategory(categoryInfo.getPath());
		// The new resource supplies the directory; all three files are named after the process id,
		// not the resource name.
		ResourceInfo resourceInfo = category.createResourceInfo(
				processInfo.getId(), processInfo.getName(), extAttributes);
		File processInfoFile = new File(resourceInfo.getResourceDirectory(),
				processInfo.getId() + ".xml");
		// Existing files are reused and overwritten by saveProcessConfig. If creating any of the
		// three files fails, the resource info created above is deleted before the exception is
		// thrown.
		if (!processInfoFile.exists()) {
			try {
				processInfoFile.createNewFile();
			} catch (IOException e) {
				category.deleteResourceInfo(resourceInfo.getId());
				throw new ESBException(ExceptionCode.CONF_PROCESS, "创建流程"
						+ processInfo.getName() + "(" + processInfo.getId()
						+ ")" + "模型配置文件出错。");
			}
		}
		File processContentsFile = new File(resourceInfo.getResourceDirectory(),
				processInfo.getId() + ".par");
		if (!processContentsFile.exists()) {
			try {
				processContentsFile.createNewFile();
			} catch (IOException e) {
				category.deleteResourceInfo(resourceInfo.getId());
				throw new ESBException(ExceptionCode.CONF_PROCESS, "创建流程"
						+ processInfo.getName() + "(" + processInfo.getId()
						+ ")" + "配置压缩文件出错。");
			}
		}
		File imageFile = new File(resourceInfo.getResourceDirectory(),
				processInfo.getId() + ".gif");
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				category.deleteResourceInfo(resourceInfo.getId());
				throw new ESBException(ExceptionCode.CONF_PROCESS, "创建流程"
						+ processInfo.getName() + "(" + processInfo.getId()
						+ ")" + "图片文件出错。");
			}
		}

		// 保存资源实际内容
		this.saveProcessConfig(processInfoFile, processContentsFile, imageFile,
				processInfo, contents,image);

		// 保存系统变量分析结果
		this.saveSystemAnalyseResult(model, processInfo);

		// 建立第一个版本
		category.addNewVersion(processInfo.getId(), processInfo.getName(),
				desc, lockVersion, extAttributes);
		// The cache is updated only after the files, the relations and the first version have all
		// been written. If an earlier step throws, the id stays out of the map, and a retry still
		// passes the duplicate check.
		this.existProcesses.put(processInfo.getId(), processInfo);

		// 记录日志
		ProcessConfigManager.logger.info("Successed to commit process:"
				+ processInfo.getId() + "(" + processInfo.getName() + ")");
		// Audit record through ESBLogger, separate from the diagnostic log line above; the event
		// that follows announces the addition as ESBOPEnum.ADD.
		ESBLogger.log(OperationType.COMMIT, processInfo.getId(),
				processInfo.getName(), ResourceType.PROCESS, "创建流程, id:"
						+ processInfo.getId() + ", name:"
						+ processInfo.getName());
		ESBEventHelper.putEvent(AuthIdTransformer
				.transformResourceInfo(resourceInfo), processInfo.getName(),
				CategoryType.MESSAGEFLOW, true, ESBOPEnum.ADD);

		// Always true when the method returns normally; every failure is reported as an
		// ESBException.
		return true;
	}

	/**
	 * 更新流程模型
	 * 
	 * @param categoryInfo
	 *            类别信息
	 * @param processInfo
	 *            流程模型信息
	 * @param contents
	 *            流程内容
	 * @param image
	 *            图片信息
	 * @param createNewVersion
	 *            是否新增版本
	 * @param lockVersion
	 *            是否锁定版本，仅在新增版本时有效
	 * @param desc
	 *            新版本描述信息，仅在新增版本时有效
	 * @throws ESBException
	 */
	public boolean update(CategoryInfo categoryInfo, ProcessInfo processInfo,
			byte[] contents, byte[] image, boolean createNewVersion,
			boolean lockVersion, String desc,
			Map<String, String> extAttributes,
			SystemVarProcessRelationModel model) throws ESBException {
		// 验证参数
		this.validate(categoryInfo, processInfo, contents, image);

		// Update requires the id to be cached already; an uncached id is rejected even if its
		// files exist.
		if (!this.exists(processInfo.getId())) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
					+ processInfo.getName() + "(" + processInfo.getId() + ")"
					+ "不存在.");
		}

		// 检查系统变量分析结果
		this.checkSystemAnalyseResult(model, processInfo);

		// 验证权限
		if (this.categoryManager == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "类别管理系统出错。");
		}
		ResourceAuthHelper.auth(categoryInfo, CategoryType.MESSAGEFLOW,
				processInfo.getId(), "add");
		this.categoryManager.createOrUpdateCategory(
				CategoryType.MESSAGEFLOW, categoryInfo);

		// 获取资源信息
		ResourceInfo resourceInfo = Category.getResourceInfo(
				CategoryType.MESSAGEFLOW, processInfo.getId());
		// The resource directory comes from the id lookup above, not from categoryInfo. The
		// category resolved here is used only to add a version in the new-version branch.
		Category category = rootCategory.getCategory(categoryInfo.getPath());
		// 保存资源实际内容
		if (createNewVersion) {// 创建新版本
			// New-version branch: missing files are created as in create, but without rolling back
			// the resource, which already existed. The files are overwritten and a version is then
			// added.
			File processInfoFile = new File(resourceInfo
					.getResourceDirectory(), processInfo.getId() + ".xml");
			if (!processInfoFile.exists()) {
				try {
					processInfoFile.createNewFile();
				} catch (IOException e) {
					throw new ESBException(ExceptionCode.CONF_PROCESS, "创建流程"
							+ processInfo.getName() + "(" + processInfo.getId()
							+ ")" + "模型配置文件出错。");
				}
			}
			File processContentsFile = new File(resourceInfo
					.getResourceDirectory(), processInfo.getId() + ".par");
			if (!processContentsFile.exists()) {
				try {
					processContentsFile.createNewFile();
				} catch (IOException e) {
					throw new ESBException(ExceptionCode.CONF_PROCESS, "创建流程"
							+ processInfo.getName() + "(" + processInfo.getId()
							+ ")" + "配置压缩文件出错。");
				}
			}
			File imageFile = new File(resourceInfo
					.getResourceDirectory(), processInfo.getId() + ".gif");
			if (!imageFile.exists()) {
				try {
					imageFile.createNewFile();
				} catch (IOException e) {
					throw new ESBException(ExceptionCode.CONF_PROCESS, "创建流程"
							+ processInfo.getName() + "(" + processInfo.getId()
							+ ")" + "图片文件出错。");
				}
			}
			this.saveProcessConfig(processInfoFile, processContentsFile,
					imageFile, processInfo, contents,image);
			// The version is recorded after the current files have been written, mirroring the
			// first version added in create.
			category.addNewVersion(processInfo.getId(), processInfo.getName(),
					desc, lockVersion, extAttributes);
		} else {
			// In-place branch: all three files must already exist (the XML file is checked inside
			// getInfoFileFromResourceInfo), they are overwritten, and no version is added.
			File processInfoFile = getInfoFileFromResourceInfo(resourceInfo);
			File processContentsFile = new File(resourceInfo
					.getResourceDirectory(), processInfo.getId() + ".par");
			if (!processContentsFile.exists()) {
				throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
						+ processInfo.getName() + "(" + processInfo.getId()
						+ ")" + "配置压缩文件不存在。");
			}
			File imageFile = new File(resourceInfo
					.getResourceDirectory(), processInfo.getId() + ".gif");
			if (!imageFile.exists()) {
				throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
						+ processInfo.getName() + "(" + processInfo.getId()
						+ ")" + "图片文件不存在。");
			}
			this.saveProcessConfig(processInfoFile, processContentsFile,
					imageFile, processInfo, contents,image);
		}

		// 保存系统变量分析结果
		this.saveSystemAnalyseResult(model, processInfo);

		// Replaces the cached model, so getInfo returns the submitted object from now on.
		this.existProcesses.put(processInfo.getId(), processInfo);

		// 记录日志
		ProcessConfigManager.logger.info("Successed to commit process:"
				+ processInfo.getId() + "(" + processInfo.getName() + ")");
		ESBLogger.log(OperationType.COMMIT, processInfo.getId(),
				processInfo.getName(), ResourceType.PROCESS, "更新流程, id:"
						+ processInfo.getId() + ", name:"
						+ processInfo.getName());
		ESBEventHelper.putEvent(AuthIdTransformer
				.transformResourceInfo(resourceInfo), processInfo.getName(),
				CategoryType.MESSAGEFLOW, true, ESBOPEnum.UPDATE);

		return true;
	}

	/**
	 * Checks run in this order: category, model, contents, image. Only null is rejected for the
	 * byte arrays; a zero-length array passes and produces an empty file, for example an empty
	 * .par for byte[0].
	 */
	private void validate(CategoryInfo categoryInfo, ProcessInfo processInfo,
			byte[] processContents,byte[] processImage) throws ESBException {
		if (categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "提交流程"
					+ processInfo.getName() + "(" + processInfo.getId() + ")"
					+ " 失败：类别信息为空。");
		}
		// A model whose input type is UNKNOWN is refused with the same message as a null model.
		if (processInfo == null
				|| ProcessInfo.InputType.UNKNOWN.equals(processInfo
						.getInputType())) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"提交流程 失败：流程模型信息为空。");
		}
		if (processContents == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "提交流程:"
					+ processInfo.getName() + "(" + processInfo.getId() + ")"
					+ " 失败：流程内容为空。");
		}
		if (processImage == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "提交流程:"
					+ processInfo.getName() + "(" + processInfo.getId() + ")"
					+ " 失败：流程图片为空。");
		}
	}

	/*
	 * 检查系统变量分析结果
	 */
	private void checkSystemAnalyseResult(SystemVarProcessRelationModel model,
			ProcessInfo processInfo) throws ESBException {
		// A null analysis result fails here, before authorization or any file is touched.
		if (model == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
					+ processInfo.getName() + "(" + processInfo.getId() + ")"
					+ "系统变量分析失败！");
		}
		// Stamps the model with the process id and name before checking, so the relation check
		// sees the process that is being submitted.
		model.setProcessID(processInfo.getId());
		model.setProcessName(processInfo.getName());
		// A new SystemVarManager is built for each call; no manager is kept in this class.
		ISystemVarManager systemVarManager = new SystemVarManager();
		systemVarManager.checkRelation(model);
	}

	/*
	 * 保存系统变量分析结果
	 */
	private void saveSystemAnalyseResult(SystemVarProcessRelationModel model,
			ProcessInfo processInfo) throws ESBException {
		// The stamping is repeated so this method does not rely on checkSystemAnalyseResult having
		// run first on the same model.
		model.setProcessID(processInfo.getId());
		model.setProcessName(processInfo.getName());
		ISystemVarManager systemVarManager = new SystemVarManager();
		systemVarManager.saveRelation(model);
	}

	/*
	 * 删除系统变量分析结果
	 */
	private void deleteSystemAnalyseResult(String processID) throws ESBException {
		// Removes the variable relations by process id; every delete path in this class calls it
		// for each process it removes.
		ISystemVarManager systemVarManager = new SystemVarManager();
		systemVarManager.deleteRelation(processID);
	}

	/**
	 * 删除流程资源，包括其版本
	 * 
	 * @param id
	 *            流程id
	 * @throws ESBException
	 */
	public boolean delete(String id) throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "删除流程失败：id为空。");
		}
		// Existence is judged from the cache; the resource info is then looked up from the
		// category store.
		if (!this.exists(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程" + id
					+ "不存在。");
		}
		ResourceInfo resourceInfo = Category.getResourceInfo(
				CategoryType.MESSAGEFLOW, id);

		// 验证权限
		ResourceAuthHelper.auth(CategoryType.MESSAGEFLOW, id, "delete");

		// Removes the stored resource after authorization succeeds; the cache entry and the
		// variable relations are cleared afterwards.
		resourceInfo.delete();

		// 从保存的资源里面删除
		ProcessInfo processInfo = existProcesses.get(id);
		existProcesses.remove(id);

		// 删除系统变量分析结果
		this.deleteSystemAnalyseResult(id);

		// 记录日志
		if (processInfo != null) {
			ProcessConfigManager.logger.info("Successed to delete process:" + id
					+ "(" + processInfo.getName() + ")");
		}
		ESBLogger.log(OperationType.DELETE, id, processInfo.getName(),
				ResourceType.PROCESS, "删除流程, id:" + id + ", name:"
						+ processInfo.getName());
		ESBEventHelper.putEvent(AuthIdTransformer
				.transformResourceInfo(resourceInfo), processInfo.getName(),
				CategoryType.MESSAGEFLOW, true, ESBOPEnum.DELETE);
		return true;
	}

	/**
	 * 删除流程类别。
	 * 
	 * @param categoryInfo
	 * @return true删除成功
	 */
	public boolean deleteCategory(CategoryInfo categoryInfo)
			throws ESBException {
		// A CategoryInfo with no parent that is not a CategoryInfoRoot clears the whole tree: each
		// child subtree is deleted and so is each process directly under the root, while the root
		// node itself is not deleted. Any other CategoryInfo deletes only the subtree at its path.
		if (categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"删除类别失败：类别信息为空。");
		}
		// 删除根目录
		if (null == categoryInfo.getParent()
				&& !(categoryInfo instanceof CategoryInfoRoot)) {
			for (Category delCategory : rootCategory.getChildren().values()) {
				this.deleteWholeCategoryProcesses(delCategory);
			}
			// The ids are copied into a list first, and the loop deletes from the category while
			// walking this copy rather than the live key set.
			List<String> delIDs = new ArrayList();
			delIDs.addAll(rootCategory.getResourceInfos().keySet());
			for (String processId : delIDs) {
				rootCategory.deleteResourceInfo(processId);
				existProcesses.remove(processId);
				this.deleteSystemAnalyseResult(processId);
			}
		} else {// 删除类别
			// The category at the given path is removed together with its descendants and every
			// process under them.
			Category delCategory = rootCategory.getCategory(categoryInfo
					.getPath());
			this.deleteWholeCategoryProcesses(delCategory);
		}
		// 记录日志
		ESBLogger.log(OperationType.DELETE, null, null, ResourceType.PROCESS,
				"删除目录, path:" + categoryInfo.getNamePath());
		return true;
	}

	/**
	 * 读取流程模型
	 * 
	 * @param id
	 *            流程id
	 * @return ProcessInfo
	 * @throws ESBException
	 */
	public ProcessInfo getInfo(String id) throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"读取流程模型失败：流程id为空。");
		}
		// Returns null for an id that is not cached instead of throwing, unlike getContents.
		ProcessInfo info = existProcesses.get(id);
		return info;
	}

	/**
	 * 读取流程内容
	 * 
	 * @param id
	 *            流程id
	 * @return byte[]
	 * @throws ESBException
	 */
	public byte[] getContents(String id) throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"读取流程内容失败：流程id为空。");
		}
		if (!this.exists(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程" + id
					+ "不存在。");
		}
		// Reads the current package, id.par in the resource directory; history versions are read
		// by getContents(id, version).
		ResourceInfo processResourceInfo = Category.getResourceInfo(
				CategoryType.MESSAGEFLOW, id);
		File processPackageFile = new File(processResourceInfo
				.getResourceDirectory(), processResourceInfo.getId() + ".par");
		try {
			byte[] content = FileUtil.readFileToByteArray(processPackageFile);
			return content;
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "读流程" + id
					+ "压缩包文件出错。", e);
		}
	}
	
	/**
	 * 读取整个流程模型
	 * 
	 * @param id
	 *            流程id
	 * @return Map<ProcessInfo, byte[]>
	 * @throws ESBException
	 */
	public Map<ProcessInfo, byte[]> getProcessWholeModel(String id)
			throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"读取流程配置失败：流程id为空。");
		}
		if (!this.exists(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程" + id
					+ "不存在。");
		}
		// The map has exactly one entry, keyed by the cached ProcessInfo, with the current package
		// bytes as its value, and it is returned read-only.
		Map<ProcessInfo, byte[]> wholeModel = new HashMap<ProcessInfo, byte[]>();
		wholeModel.put(this.getInfo(id), this.getContents(id));
		return Collections.unmodifiableMap(wholeModel);
	}

	/**
	 * 根据类别读取流程
	 * 
	 * @param categoryInfo
	 *            类别信息
	 * @return 流程信息的列表。
	 * @throws ESBException
	 * @see ProcessInfo
	 */
	public List<ProcessInfo> getResourcInfosByCategory(
			CategoryInfo categoryInfo) throws ESBException {
		if (categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"读取类别下流程失败：类别信息为空。");
		}
		List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
		// Ids present in the category but missing from the cache are skipped silently, so the list
		// can be shorter than the category's resource map.
		Category category = rootCategory.getCategory(categoryInfo.getPath());
		for (String id : category.getResourceInfos().keySet()) {
			if (this.exists(id)) {
				processes.add(this.getInfo(id));
			}
		}
		return Collections.unmodifiableList(processes);
	}

	/**
	 * 判断流程资源是否存在
	 * 
	 * @param id
	 *            id
	 * @return 存在时返回true， 否则返回false。
	 */
	public boolean exists(String id) throws ESBException {
		// An empty or null id throws rather than returning false, so every method that calls
		// exists also rejects a blank id.
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"查询流程出错：查询ID为空。");
		}
		if (this.existProcesses.containsKey(id)) {
			return true;
		}
		return false;
	}

	/**
	 * 得到指定流程所有已发布历史版本列表
	 * 
	 * @param id
	 *            流程id
	 * @return List<ResourceInfo>
	 * @throws ESBException
	 */
	public List<ResourceInfo> getHistoryInfos(String id) throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"读取流程历史记录失败：流程id为空。");
		}
		// An unknown id yields an empty list. A cached id whose resource info is missing throws
		// instead.
		if (!this.exists(id)) {
			return Collections.emptyList();
		}
		ResourceInfo processResourceInfo = Category.getResourceInfo(
				CategoryType.MESSAGEFLOW, id);
		if (processResourceInfo == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程" + id
					+ "信息不存在。");
		}
		return processResourceInfo.getAllVersion();
	}

	/**
	 * 根据id和version读取流程内容.
	 * 
	 * @param id
	 *            指定id
	 * @param version
	 *            指定版本
	 * @return 指定版本压缩文件的byte数组
	 * @exception ESBException
	 */
	public byte[] getContents(String id, int version) throws ESBException {
		// Unlike the current-version read, this skips the cache and goes straight to the category
		// store, so it depends only on the resource info and its history.
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS,
					"读取历史流程失败：流程id为空。");
		}
		ResourceInfo processResourceInfo = Category.getResourceInfo(
				CategoryType.MESSAGEFLOW, id);
		if (processResourceInfo == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程" + id
					+ "信息不存在。");
		}
		// A version number without a history entry gives null, which is reported as a missing
		// version.
		ResourceInfo resourceInfo = processResourceInfo.getHistory(version);
		if (resourceInfo == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程" + id + "版本"
					+ version + "不存在。");
		}
		// The package file is named after the history entry's id and lives in that entry's own
		// directory.
		File processContentsFile = new File(resourceInfo
				.getResourceDirectory(), resourceInfo.getId() + ".par");
		if (!processContentsFile.exists()) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程" + id + "版本"
					+ version + "文件不存在。");
		}
		try {
			byte[] content = FileUtil
					.readFileToByteArray(processContentsFile);
			return content;
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "读取流程" + id
					+ "版本" + version + "内容文件出错。");
		}
	}

	/**
	 * Depth-first removal: children first, then this category's processes (resource info, cache
	 * entry and relations), then the category itself, so each category is deleted only after
	 * everything under it is gone.
	 */
	@SuppressWarnings("unchecked")
	private void deleteWholeCategoryProcesses(Category categoryRoot)
			throws ESBException {
		if (!categoryRoot.getChildren().isEmpty()) {
			for (Category categoryChild : categoryRoot.getChildren().values()) {
				this.deleteWholeCategoryProcesses(categoryChild);
			}
		}
		List<String> delIDs = new ArrayList();
		delIDs.addAll(categoryRoot.getResourceInfos().keySet());
		for (String processId : delIDs) {
			categoryRoot.deleteResourceInfo(processId);
			existProcesses.remove(processId);
			this.deleteSystemAnalyseResult(processId);
		}
		try {
			categoryRoot.delete();
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "删除类别文件夹"
					+ categoryRoot.getId() + "出错。", e);
		}
	}

	/*
	 * 配置文件IO操作
	 */
	private void saveProcessConfig(File processInfoFile,
			File processContentsFile, File imageFile, ProcessInfo processInfo,
			byte[] contents, byte[] image) throws ESBException {
		// Writes the XML model, then the package, then the image. A failure in a later step leaves
		// the earlier files already overwritten. One stream variable serves both binary writes,
		// and each write closes it in its own finally block.
		FileOutputStream processOutputStream = null;
		try {
			JAXBUtil.marshToXmlBinding(ProcessInfo.class, processInfo,
					processInfoFile);
		} catch (JAXBException e) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "保存流程 "
					+ processInfo.getId() + "模型配置文件错误");
		}
		try {
			// FileOutputStream truncates the existing file, so the new bytes replace the old
			// content rather than being appended to it.
			processOutputStream = new FileOutputStream(processContentsFile);
			processOutputStream.write(contents);
			processOutputStream.flush();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "写流程"
					+ processInfo.getId() + "配置压缩文件出错。");
		} finally {
			if (processOutputStream != null) {
				try {
					processOutputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		
		// 写图片数据
		try {
			// Reassigning the variable is possible because the finally block above has already
			// closed the package stream.
			processOutputStream = new FileOutputStream(imageFile);
			processOutputStream.write(image);
			processOutputStream.flush();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "写流程"
					+ processInfo.getId() + "图片出错。");
		} finally {
			if (processOutputStream != null) {
				try {
					processOutputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/*
	 * 根据资源信息得到流程配置文件
	 */
	private File getInfoFileFromResourceInfo(ResourceInfo resInfo)
			throws ESBException {
		// Builds id.xml in the resource directory and throws if it is absent; both init and the
		// in-place update depend on this check.
		File file = new File(resInfo.getResourceDirectory(), resInfo.getId()
				+ ".xml");
		if (!file.exists()) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
					+ resInfo.getId() + "不存在。");
		}
		return file;
	}

	/**
	 * A read-only view of the live cache: later creates and deletes show through it, and callers
	 * cannot modify it.
	 */
	public Map<String, ProcessInfo> getAllInfo() {
		return Collections.unmodifiableMap(existProcesses);
	}

	public List<ProcessInfo> getResourcInfosByCategoryId(String categoryId)
			throws ESBException {
		CategoryInfo categoryInfo = null;
		// If no category matches the id, the null result makes getResourcInfosByCategory throw its
		// "category info empty" error.
		categoryInfo = Category.getCategoryInfo(
				CategoryType.MESSAGEFLOW, categoryId);
		return this.getResourcInfosByCategory(categoryInfo);
	}

	public byte[] getImage(String processId) throws ESBException {
		// The id is not checked against the cache here; the image is read straight from the
		// resource directory, and an absent file is an error, not a null result.
		ResourceInfo resourceInfo = Category.getResourceInfo(
				CategoryType.MESSAGEFLOW, processId);
		File imageFile = new File(resourceInfo.getResourceDirectory(),
				processId + ".gif");
		byte[] image = null;
		if (imageFile.exists()) {
			try {
				image = FileUtil.readFileToByteArray(imageFile);
				return image;
			} catch (IOException e) {
				throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
						+ processId + "图片获取失败。");
			}
		} else {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程" + processId
					+ "图片不存在。");
		}
	}

	@Override
	public VarOptimizeInfo getVarOptimize(String processId) throws ESBException{
		// The process must be cached. The helper supplies the package file, and the named entry
		// "opitimize.xml" is read from inside it into a VarOptimizeInfo.
		checkProcessId(processId);
		File processPackageFile = ProcessConfigManagerHelper.getProcessPackageFile(processId);
		return ProcessConfigUtil.readComponentConfigFromPar(processPackageFile, "opitimize.xml", VarOptimizeInfo.class);
	}

	@Override
	public ProcessInvokerModel getProcessInputAndOutput(String processId) throws ESBException {
		checkProcessId(processId);
		File processPackageFile = ProcessConfigManagerHelper.getProcessPackageFile(processId);
		// The package must exist on disk before the input and output readers are consulted by
		// process id.
		if (!processPackageFile.exists()) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
					+ processId + "，配置文件不存在");
		}
		ProcessInputModel inputModel = ProcessConfigSwapFactory.INSTANCE.getProcessInputConfigReader().readModel(processId);
		ProcessOutputModel outputModel = ProcessConfigSwapFactory.INSTANCE.getProcessOutputConfigReader().readModel(processId);
		// Input and output models are merged into one invoker model, which is then tagged with the
		// process id.
		ProcessInvokerModel invokerModel = ProcessConfigUtil.stuffProcessInvokerModel(inputModel, outputModel);
		invokerModel.setProcessId(processId);
		return invokerModel;
	}

	/**
	 * Uses two error codes: a blank id gives CONF_PROCESS and an uncached id gives
	 * CONF_PROCESS_NO_EXIST, so callers can tell a missing process from other failures.
	 */
	private void checkProcessId(String processId) throws ESBException {
		// 检查
		if (StringUtil.isNullOrEmpty(processId)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "读取流程内容失败：流程id为空。");
		}
		if (!this.exists(processId)) {
			throw new ESBException(ExceptionCode.CONF_PROCESS_NO_EXIST, "流程" + processId + "不存在。");
		}
	}

	public HashMap<String, String> getProcessRelateXSD(String processId) throws ESBException {
		checkProcessId(processId);
		File processPackageFile = ProcessConfigManagerHelper.getProcessPackageFile(processId);
		if (!processPackageFile.exists()) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程"
					+ processId + "，配置文件不存在");
		}
		// The output reader returns the XSD content for the process as a map; this method adds
		// only the id and package checks.
		return ProcessConfigSwapFactory.INSTANCE.getProcessOutputConfigReader().readOutputXSDContent(processId);
	}
}
