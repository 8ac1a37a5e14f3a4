/*
 * Keeps each category tree in memory and mirrors it on disk as nested directories, each holding
 * one XML meta file that saveMeta rewrites and load reads back. The public constructor loads a
 * whole tree through load, which recurses into child categories, and registers the root in ROOTS;
 * the static lookups start from that registered root and walk it. Mutating methods first change
 * the in-memory maps, then touch directories and write the affected meta file, and several of them
 * undo their map changes when that write fails. The private recursive helpers take no lock
 * themselves and rely on the public caller holding LOCK.
 */
package com.fensalor.esb.base.category;

import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.communication.UserToken;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**</p>
 * 资源分类（目录）树的一个节点，保存在文件系统中.</p>
 * <p>
 * 每种CategoryType有一棵树，由new Category(type, rootDir)建立并登记，静态方法按类型在登记的树中查找。
 * 每个分类对应一个目录，目录中的元信息文件 {@value #META_FILE} 记录分类的id、名称、扩展属性、
 * 子分类id，以及本分类下各资源的名称、描述、扩展属性和全部版本。子分类的目录为 &lt;分类目录&gt;/&lt;子分类id&gt;，
 * 资源的目录为 &lt;分类目录&gt;/&lt;资源id&gt;，资源各版本的副本在 &lt;分类目录&gt;/{@value #HISTORY_DIR}/&lt;资源id&gt;/&lt;版本号&gt;。
 * 目录中不在元信息里的文件和子目录不属于该分类（例如嵌套存放的其它类型的根目录）。
 * <p>
 * 根分类的id和名称都是""，路径为""；其它分类的路径为从根下第一层起按":"连接的id。
 * 所有操作都在同一把锁上同步。
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 4071520926480532187L;

	/**
	 * Used for the warnings about child directories dropped during load and about failed quiet
	 * deletions.
	 */
	private static final Logger logger = Logger.getLogger(Category.class.getName());

	/** 分类元信息文件名 */
	public static final String META_FILE = ".category.xml";

	/** 资源历史版本目录名 */
	public static final String HISTORY_DIR = ".history";

	/**
	 * The Class object is one monitor shared by every instance and every type's tree, so work on
	 * different trees also runs one at a time, and any other code that synchronizes on
	 * Category.class takes the same monitor.
	 */
	private static final Object LOCK = Category.class;

	/** 每种类型登记的根分类 */
	private static final Map<CategoryType, Category> ROOTS = new HashMap<CategoryType, Category>();

	private final CategoryType type;

	/**
	 * For a child this is the parent's directory plus the child id, so changing a category's name
	 * never moves any files.
	 */
	private final File directory;

	private final Category parent;

	private final String id;

	/**
	 * Not final because updateChild and load reassign it; for the root it stays "" because load
	 * skips reading the name of a category without a parent.
	 */
	private String name;

	/**
	 * Replaced as a whole by updateChild and load, which is why getExtAttributes hands out a copy
	 * rather than this map.
	 */
	private Map<String, String> extAttributes = new HashMap<String, String>();

	/**
	 * Insertion order fixes the order of child elements written to the meta file and the order in
	 * which findResourceInfo searches subtrees.
	 */
	private final Map<String, Category> children = new LinkedHashMap<String, Category>();

	/**
	 * Each value is the record of the current state of a resource; its history list holds one
	 * separate ResourceInfo per saved version.
	 */
	private final Map<String, ResourceInfo> resourceInfos = new LinkedHashMap<String, ResourceInfo>();

	/**
	 * 建立类型的根分类：从rootDir读入整棵树（目录不存在时创建），并登记为该类型的根分类，
	 * 替换之前登记的。
	 */
	public Category(CategoryType type, File rootDir) {
		this.type = type;
		this.directory = rootDir;
		this.parent = null;
		this.id = "";
		this.name = "";
		synchronized (LOCK) {
			// A directory that cannot be created stops construction before anything is loaded or
			// registered.
			if (!rootDir.isDirectory() && !rootDir.mkdirs()) {
				throw new ESBRuntimeException(ExceptionCode.BASE_CATEGORY, "无法创建资源分类目录：" + rootDir);
			}
			// load runs before the put, so a meta file that cannot be read or parsed throws here
			// and the root registered earlier for this type stays in place.
			load();
			ROOTS.put(type, this);
		}
	}

	/**
	 * Neither creates the directory nor reads a meta file; createChild creates the directory and
	 * load calls load on the new child itself.
	 */
	private Category(Category parent, String id, String name, Map<String, String> extAttributes) {
		this.type = parent.type;
		this.parent = parent;
		this.id = id;
		this.name = name;
		this.directory = new File(parent.directory, id);
		if (extAttributes != null) {
			this.extAttributes.putAll(extAttributes);
		}
	}

	// ///////////////////////////// 属性 ////////////////////////////////

	public CategoryType getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		synchronized (LOCK) {
			return name;
		}
	}

	public Category getParent() {
		return parent;
	}

	/**
	 * @return 扩展属性的副本
	 */
	public Map<String, String> getExtAttributes() {
		synchronized (LOCK) {
			return new HashMap<String, String>(extAttributes);
		}
	}

	/**
	 * @return 子分类（id -> 分类）的只读快照，之后的增删不影响它
	 */
	public Map<String, Category> getChildren() {
		synchronized (LOCK) {
			return Collections.unmodifiableMap(new LinkedHashMap<String, Category>(children));
		}
	}

	/**
	 * @return 本分类下的资源（id -> 资源）的只读快照，之后的增删不影响它
	 */
	public Map<String, ResourceInfo> getResourceInfos() {
		synchronized (LOCK) {
			return Collections.unmodifiableMap(new LinkedHashMap<String, ResourceInfo>(resourceInfos));
		}
	}

	/**
	 * @return 分类id按":"连接的路径，根分类为""
	 */
	public String getPath() {
		if (parent == null) {
			return "";
		}
		// Builds the path from the root down; for root -> a -> b, a's path is "a" because the root
		// contributes "", so b's path is "a:b".
		String parentPath = parent.getPath();
		return parentPath.length() == 0 ? id : parentPath + ":" + id;
	}

	// ///////////////////////////// 子分类 ////////////////////////////////

	/**
	 * 按路径查找子孙分类。
	 * 
	 * @param path 从本分类起按":"连接的分类id，空段忽略；""表示本分类
	 * @return 分类，不存在（或path为null）时为null
	 */
	public Category getCategory(String path) {
		if (path == null) {
			return null;
		}
		synchronized (LOCK) {
			Category current = this;
			// Segments that are empty or blank are skipped, so "a::b" and ":a:b" both resolve like
			// "a:b", and "" returns this category.
			for (String segment : path.split(":")) {
				if (segment.trim().length() == 0) {
					continue;
				}
				// The segment is looked up untrimmed, so " a" does not find the child "a" even
				// though blank segments are skipped.
				current = current.children.get(segment);
				if (current == null) {
					return null;
				}
			}
			return current;
		}
	}

	/**
	 * @return 是否有该id的直接子分类
	 */
	public boolean hasCategory(String id) {
		synchronized (LOCK) {
			return children.containsKey(id);
		}
	}

	/**
	 * @return 名称或扩展属性与item不同时为true（null的扩展属性视同为空）
	 */
	public boolean isModified(CategoryInfo item) {
		synchronized (LOCK) {
			if (!equal(name, item.getName())) {
				return true;
			}
			Map<String, String> other = item.getExtAttributes();
			// A null map from the item counts as empty, so a category with no extension attributes
			// is not reported as modified against it.
			if (other == null) {
				other = Collections.emptyMap();
			}
			// HashMap.equals compares entries only, so the two maps match whatever Map class the
			// item uses.
			return !extAttributes.equals(other);
		}
	}

	/**
	 * 创建直接子分类及其目录。
	 * 
	 * @throws ESBException id不合法、已有同id的子分类或资源、写入失败
	 */
	public void createChild(String id, String name, Map<String, String> extAttributes) throws ESBException {
		// Validation needs no shared state, so it runs before taking the lock.
		checkName(id, true);
		synchronized (LOCK) {
			// Child categories and resources both live in directories named by their id inside
			// this directory, so an id may be used by only one of them.
			if (children.containsKey(id) || resourceInfos.containsKey(id)) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "资源分类已存在：" + getPath() + "/" + id);
			}
			Category child = new Category(this, id, name, extAttributes);
			// An existing directory with this name is reused as it is, including any files already
			// in it.
			if (!child.directory.isDirectory() && !child.directory.mkdirs()) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "无法创建资源分类目录：" + child.directory);
			}
			// The child goes into the map before saveMeta because this category's meta file lists
			// children from the map; the child's own file is written first so its directory holds
			// a meta file before the parent names it.
			children.put(id, child);
			try {
				child.saveMeta();
				saveMeta();
			} catch (ESBException e) {
				// Only the map entry is undone; the directory created above remains on disk.
				children.remove(id);
				throw e;
			}
		}
	}

	/**
	 * 修改直接子分类的名称和扩展属性（extAttributes为null时清空）。
	 * 
	 * @throws ESBException 子分类不存在或写入失败
	 */
	public void updateChild(String id, String name, Map<String, String> extAttributes) throws ESBException {
		// Only the child's meta file is rewritten because the parent's file stores child ids
		// alone, not their names or attributes.
		synchronized (LOCK) {
			Category child = children.get(id);
			if (child == null) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "资源分类不存在：" + getPath() + "/" + id);
			}
			child.name = name;
			// A null extAttributes leaves the child with an empty map rather than keeping its old
			// attributes.
			child.extAttributes = new HashMap<String, String>();
			if (extAttributes != null) {
				child.extAttributes.putAll(extAttributes);
			}
			child.saveMeta();
		}
	}

	/**
	 * 删除直接子分类，连同其目录中的全部子分类、资源和历史版本。子分类不存在时什么也不做。
	 * 
	 * @throws ESBException 写入元信息失败
	 */
	public void deleteChild(String id) throws ESBException {
		synchronized (LOCK) {
			// The child leaves the map before any disk work, so even when deleting its directory
			// fails it is gone from memory and the finally block writes this meta file without it.
			Category child = children.remove(id);
			if (child == null) {
				return;
			}
			try {
				// All descendants and their history directories are nested under the child's
				// directory, so removing that one directory removes the whole subtree without
				// visiting the child objects.
				deleteIfExists(child.directory);
			} catch (IllegalStateException e) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "删除资源分类目录失败：" + child.directory, e);
			} finally {
				saveMeta();
			}
		}
	}

	/**
	 * 删除本分类。根分类不能删除，删除根分类时清空它的全部子分类和资源。
	 * 
	 * @throws ESBException 写入元信息失败
	 */
	public void delete() throws ESBException {
		synchronized (LOCK) {
			// A non-root category is removed through its parent, which owns the entry in its
			// children map and the meta file listing it.
			if (parent != null) {
				parent.deleteChild(id);
				return;
			}
			// The keys are copied because deleteChild and deleteResourceInfo remove entries from
			// the maps being looped over; each call writes the root meta file again, while the
			// root directory and its own meta file remain.
			for (String childId : new ArrayList<String>(children.keySet())) {
				deleteChild(childId);
			}
			for (String resourceId : new ArrayList<String>(resourceInfos.keySet())) {
				deleteResourceInfo(resourceId);
			}
		}
	}

	// ///////////////////////////// 资源 ////////////////////////////////

	/**
	 * 在本分类下登记资源并创建资源目录。本分类已有该id的资源时返回它（名称改为name，
	 * extAttributes不为null时替换扩展属性），目录中的文件保留。
	 * 
	 * @throws ESBException id不合法、与子分类同名或写入失败
	 */
	public ResourceInfo createResourceInfo(String id, String name, Map<String, String> extAttributes)
			throws ESBException {
		// Resource ids go through the same check as category ids except that ":" is allowed, since
		// resource ids are never path segments.
		checkName(id, false);
		synchronized (LOCK) {
			// Only child categories are checked here; an existing resource with this id is updated
			// instead of rejected.
			if (children.containsKey(id)) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "资源与资源分类同名：" + getPath() + "/" + id);
			}
			ResourceInfo info = resourceInfos.get(id);
			boolean created = info == null;
			if (created) {
				// Version 0 marks a resource that has no saved version yet, so the first
				// addNewVersion produces version 1.
				info = new ResourceInfo();
				info.id = id;
				info.category = this;
				info.resourceDirectory = new File(directory, id);
				info.description = "";
				info.version = 0;
				info.currentVersion = true;
				info.history = new ArrayList<ResourceInfo>();
			}
			info.name = name;
			// A null extAttributes keeps the existing attributes; a non-null map, even an empty
			// one, replaces them.
			if (extAttributes != null) {
				info.clearExtAttribute();
				for (Map.Entry<String, String> entry : extAttributes.entrySet()) {
					info.putExtAttribute(entry.getKey(), entry.getValue());
				}
			}
			// The directory is created again if it is missing, also when the resource already
			// existed.
			if (!info.resourceDirectory.isDirectory() && !info.resourceDirectory.mkdirs()) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "无法创建资源目录：" + info.resourceDirectory);
			}
			resourceInfos.put(id, info);
			try {
				saveMeta();
			} catch (ESBException e) {
				// Only a newly created record is removed again; for an existing one the new name
				// and attributes stay in memory after a failed write.
				if (created) {
					resourceInfos.remove(id);
				}
				throw e;
			}
			return info;
		}
	}

	/**
	 * 修改本分类下资源的名称，extAttributes不为null时替换扩展属性。
	 * 
	 * @throws ESBException 资源不存在或写入失败
	 */
	public void updateResourceInfo(String id, String name, Map<String, String> extAttributes) throws ESBException {
		synchronized (LOCK) {
			ResourceInfo info = resourceInfos.get(id);
			if (info == null) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "资源不存在：" + getPath() + "/" + id);
			}
			info.name = name;
			if (extAttributes != null) {
				info.clearExtAttribute();
				for (Map.Entry<String, String> entry : extAttributes.entrySet()) {
					info.putExtAttribute(entry.getKey(), entry.getValue());
				}
			}
			// Unlike createResourceInfo this neither creates nor checks the resource directory.
			saveMeta();
		}
	}

	/**
	 * 删除本分类下的资源，连同资源目录和全部历史版本。资源不存在时什么也不做。
	 * 
	 * @throws ESBRuntimeException 写入元信息失败
	 */
	public void deleteResourceInfo(String id) {
		// Declares no checked exception, so disk and meta failures surface as unchecked
		// exceptions; the delete() loop over resources relies on that.
		synchronized (LOCK) {
			ResourceInfo info = resourceInfos.remove(id);
			if (info == null) {
				return;
			}
			try {
				deleteIfExists(info.resourceDirectory);
				// The history copies live under .history beside the resource directory, so they
				// must be removed separately.
				deleteIfExists(getHistoryDirectory(id));
			} catch (IllegalStateException e) {
				throw new ESBRuntimeException(ExceptionCode.BASE_CATEGORY, "删除资源目录失败：" + info.resourceDirectory, e);
			} finally {
				// Runs even when a deletion failed, so the meta file no longer lists a resource
				// that is already out of the map.
				saveMetaUnchecked();
			}
		}
	}

	public boolean hasResourceInfo(String id) {
		synchronized (LOCK) {
			return resourceInfos.containsKey(id);
		}
	}

	/**
	 * @return 本分类下（不含子分类）的资源，不存在时为null
	 */
	public ResourceInfo getResourceInfo(String id) {
		synchronized (LOCK) {
			return resourceInfos.get(id);
		}
	}

	// ///////////////////////////// 版本 ////////////////////////////////

	/**
	 * 把资源目录当前的内容保存为一个新版本：版本号为已有最大版本号加1，新版本成为当前版本。
	 * 扩展属性记入extAttributes，以及版本时间（VersionTime，毫秒）和当前用户（VersionAuthor）。
	 * 
	 * @param id 本分类下的资源id
	 * @param name 资源名称
	 * @param desc 版本描述
	 * @param lockVersion 是否锁定该版本
	 * @param extAttributes 版本的扩展属性，可为null
	 * @throws ESBException 资源不存在或复制、写入失败
	 */
	public void addNewVersion(String id, String name, String desc, boolean lockVersion,
			Map<String, String> extAttributes) throws ESBException {
		synchronized (LOCK) {
			ResourceInfo info = resourceInfos.get(id);
			if (info == null) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "资源不存在：" + getPath() + "/" + id);
			}
			// The next number is one above the highest of every history entry and the current
			// record; with history versions 1 and 3 and info.version 2 the new version is 4, and
			// with no history and version 0 it is 1.
			int newVersion = 0;
			for (ResourceInfo item : info.history) {
				newVersion = Math.max(newVersion, item.version);
			}
			newVersion = Math.max(newVersion, info.version) + 1;

			// For resource r in directory D and version 4 this is D/.history/r/4.
			File versionDir = new File(getHistoryDirectory(id), String.valueOf(newVersion));
			try {
				// A directory left over from an earlier failed attempt is replaced.
				deleteIfExists(versionDir);
				// The copy is a snapshot; later edits in the resource directory do not change this
				// version.
				copyDirectory(info.resourceDirectory, versionDir);
			} catch (IOException e) {
				// A partial copy is removed before reporting; the IllegalStateException branch
				// below comes from failing to remove a left-over directory, so nothing new exists
				// to clean up.
				deleteQuietly(versionDir);
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "保存资源版本失败：" + id + "，版本：" + newVersion, e);
			} catch (IllegalStateException e) {
				throw new ESBException(ExceptionCode.BASE_CATEGORY, "保存资源版本失败：" + id + "，版本：" + newVersion, e);
			}

			ResourceInfo entry = new ResourceInfo();
			entry.id = id;
			entry.name = name;
			entry.category = this;
			entry.resourceDirectory = versionDir;
			entry.description = desc == null ? "" : desc;
			entry.version = newVersion;
			entry.lockVersion = lockVersion;
			entry.currentVersion = true;
			entry.history = new ArrayList<ResourceInfo>();
			if (extAttributes != null) {
				entry.extAttributes.putAll(extAttributes);
			}
			// Written after the caller's map, so a VERSION_TIME passed in extAttributes is
			// overwritten; VERSION_AUTHOR is overwritten only when the current token is an
			// ESBUserToken with a user name.
			entry.extAttributes.put(ResourceInfo.VERSION_TIME, String.valueOf(System.currentTimeMillis()));
			UserToken token = UserContext.getCurrentUserToken();
			if (token instanceof ESBUserToken && ((ESBUserToken) token).getUserName() != null) {
				entry.extAttributes.put(ResourceInfo.VERSION_AUTHOR, ((ESBUserToken) token).getUserName());
			}

			// The entries that were current are remembered so a failed meta write can give them
			// their flag back.
			List<ResourceInfo> wasCurrent = new ArrayList<ResourceInfo>();
			for (ResourceInfo item : info.history) {
				if (item.currentVersion) {
					wasCurrent.add(item);
				}
				// Every older entry loses its current flag, so after this method the new entry is
				// the only one in the history marked current.
				item.currentVersion = false;
			}
			// The record's previous name, version and description are kept for the rollback below.
			String oldName = info.name;
			int oldVersion = info.version;
			String oldDescription = info.description;
			info.history.add(entry);
			info.name = name;
			info.version = newVersion;
			info.description = entry.description;
			try {
				saveMeta();
			} catch (ESBException e) {
				// The in-memory state is restored to what it was before this call and the copied
				// version directory is removed, so nothing refers to a version that the meta file
				// does not list.
				info.history.remove(entry);
				for (ResourceInfo item : wasCurrent) {
					item.currentVersion = true;
				}
				info.name = oldName;
				info.version = oldVersion;
				info.description = oldDescription;
				deleteQuietly(versionDir);
				throw e;
			}
		}
	}

	/**
	 * 资源的一个版本已从其历史中移除后调用：删除该版本残留的目录和记录，并保存元信息。
	 * 
	 * @throws ESBRuntimeException 写入元信息失败
	 */
	public void deleteResourceHistory(String id, int version) {
		synchronized (LOCK) {
			// The directory is removed first and failures are only logged, so the meta file is
			// still written even when files remain.
			deleteQuietly(new File(getHistoryDirectory(id), String.valueOf(version)));
			ResourceInfo info = resourceInfos.get(id);
			if (info != null) {
				// Callers have normally removed the entry already; remove it only if it is still
				// listed, so an iteration they hold open over the history is not disturbed.
				ResourceInfo stale = null;
				for (ResourceInfo item : info.history) {
					if (item.version == version) {
						stale = item;
						break;
					}
				}
				if (stale != null) {
					info.history.remove(stale);
				}
			}
			// Written even when the resource id is unknown, leaving this category's file in step
			// with memory.
			saveMetaUnchecked();
		}
	}

	/**
	 * 保存本分类的元信息（例如修改了版本的锁定状态之后）。
	 * 
	 * @throws ESBException 写入失败
	 */
	public void saveMetaInfo() throws ESBException {
		synchronized (LOCK) {
			// Only this category's meta file is written, so changes to resources of other
			// categories need saveMetaInfo on their own category.
			saveMeta();
		}
	}

	// ///////////////////////////// 按类型查找 ////////////////////////////////

	/**
	 * @return 该类型的树中是否有此id的资源
	 */
	public static boolean exist(CategoryType type, String id) {
		// Shares getResourceInfo's search, so it reports an id found anywhere in the type's tree.
		return getResourceInfo(type, id) != null;
	}

	/**
	 * 在该类型的整棵树中按id查找资源（先本层，后子分类）。
	 * 
	 * @return 资源，类型未登记或找不到时为null
	 */
	public static ResourceInfo getResourceInfo(CategoryType type, String id) {
		synchronized (LOCK) {
			Category root = ROOTS.get(type);
			// Resource ids are checked for uniqueness only within one category, so when the same
			// id exists in several categories the one found first by findResourceInfo's
			// depth-first order is returned.
			return root == null ? null : root.findResourceInfo(id);
		}
	}

	/**
	 * @return 该类型的树中全部资源的id，类型未登记时为空集合
	 */
	public static Set<String> getAllIdsByType(CategoryType type) {
		synchronized (LOCK) {
			// A set, so an id used by resources in several categories appears once; the caller
			// gets a new set of its own.
			Set<String> ids = new HashSet<String>();
			Category root = ROOTS.get(type);
			if (root != null) {
				root.collectResourceIds(ids);
			}
			return ids;
		}
	}

	/**
	 * 在该类型的树中按id查找分类（""为根分类），返回它的CategoryInfo：父链一直到根，
	 * 含全部子孙分类和资源。
	 * 
	 * @return CategoryInfo，类型未登记或找不到时为null
	 */
	public static CategoryInfo getCategoryInfo(CategoryType type, String categoryId) {
		synchronized (LOCK) {
			Category root = ROOTS.get(type);
			// A null id or an unregistered type ends the lookup before any snapshot is built.
			if (root == null || categoryId == null) {
				return null;
			}
			// Every call builds a CategoryInfo for the whole tree before searching, and the search
			// matches ids, not paths, so "" finds the root; with the same id in several places,
			// which one wins depends on HashMap order.
			return findCategoryInfo(root.toCategoryInfo(null), categoryId);
		}
	}

	// ///////////////////////////// 内部 ////////////////////////////////

	private ResourceInfo findResourceInfo(String id) {
		// Looks in this category before any child and returns the first match, so a resource
		// nearer the root wins over one deeper in the same branch.
		ResourceInfo info = resourceInfos.get(id);
		if (info != null) {
			return info;
		}
		for (Category child : children.values()) {
			info = child.findResourceInfo(id);
			if (info != null) {
				return info;
			}
		}
		return null;
	}

	private void collectResourceIds(Set<String> ids) {
		// Visits every category in the subtree, adding this category's ids before recursing into
		// the children.
		ids.addAll(resourceInfos.keySet());
		for (Category child : children.values()) {
			child.collectResourceIds(ids);
		}
	}

	private CategoryInfo toCategoryInfo(CategoryInfo parentInfo) {
		CategoryInfo info = new CategoryInfo();
		info.setId(id);
		info.setName(name);
		// Attributes are copied, but the ResourceInfo objects added below are the live records,
		// not copies.
		info.setExtAttributes(new HashMap<String, String>(extAttributes));
		// The parent link is set before the children are built so each child info points back to
		// this one, giving the chain up to the root.
		info.setParent(parentInfo);
		info.getResourceInfos().addAll(resourceInfos.values());
		// A HashMap, so the snapshot does not keep the children's creation order.
		Map<String, CategoryInfo> map = new HashMap<String, CategoryInfo>();
		info.setChildren(map);
		for (Category child : children.values()) {
			map.put(child.id, child.toCategoryInfo(info));
		}
		return info;
	}

	private static CategoryInfo findCategoryInfo(CategoryInfo info, String categoryId) {
		// Checks the node itself before its subtrees, so the root matches before anything below
		// it.
		if (categoryId.equals(info.getId())) {
			return info;
		}
		for (CategoryInfo child : info.getChildren().values()) {
			CategoryInfo found = findCategoryInfo(child, categoryId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private File getHistoryDirectory(String resourceId) {
		// Resource r of a category in directory D keeps its versions under D/.history/r.
		return new File(new File(directory, HISTORY_DIR), resourceId);
	}

	/**
	 * Ids become directory names, so they must be plain names; category ids also must not hold
	 * the path separator ":".
	 */
	private static void checkName(String id, boolean category) throws ESBException {
		// Rejecting a leading "." keeps ids clear of .history and the meta file in the same
		// directory; for example ".x", " ", "a/b" and "a\b" are rejected for both kinds, while
		// "a:b" is rejected only as a category id.
		if (id == null || id.trim().length() == 0 || id.indexOf('/') >= 0 || id.indexOf('\\') >= 0
				|| id.startsWith(".") || (category && id.indexOf(':') >= 0)) {
			throw new ESBException(ExceptionCode.BASE_CATEGORY, (category ? "资源分类" : "资源") + "id不合法：" + id);
		}
	}

	private static void deleteIfExists(File dir) {
		// A directory is handed to FileUtil; a plain file is deleted here, and a missing path is
		// not an error.
		if (dir.isDirectory()) {
			FileUtil.deleteDirectory(dir);
		} else if (dir.exists() && !dir.delete()) {
			throw new IllegalStateException("Failed to delete file:" + dir.getAbsolutePath());
		}
	}

	private static void deleteQuietly(File dir) {
		try {
			// For cleanup paths where a leftover file must not replace the error already being
			// reported.
			deleteIfExists(dir);
		} catch (IllegalStateException e) {
			logger.warning(e.getMessage());
		}
	}

	private static boolean equal(Object a, Object b) {
		// Null-safe comparison: two nulls are equal, a null and a value are not.
		return a == null ? b == null : a.equals(b);
	}

	private static void copyDirectory(File src, File dest) throws IOException {
		// The target directory is created even when src cannot be listed, so a missing source
		// yields an empty version directory.
		if (!dest.isDirectory() && !dest.mkdirs()) {
			throw new IOException("can not create directory " + dest);
		}
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			File target = new File(dest, file.getName());
			if (file.isDirectory()) {
				copyDirectory(file, target);
			} else {
				// Files already in the target are replaced; addNewVersion deletes the version
				// directory beforehand so no stale files remain.
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	// ///////////////////////////// 元信息读写 ////////////////////////////////

	private void saveMetaUnchecked() {
		try {
			// Lets methods that declare no checked exception report a failed meta write.
			saveMeta();
		} catch (ESBException e) {
			throw new ESBRuntimeException(ExceptionCode.BASE_CATEGORY, e.getMessage(), e);
		}
	}

	/**
	 * Writes this category's meta file through a temporary file, so a failed write leaves the
	 * previous file in place.
	 */
	private void saveMeta() throws ESBException {
		File meta = new File(directory, META_FILE);
		// The temporary file sits in the same directory and is moved over the meta file only after
		// it is fully written and closed.
		File temp = new File(directory, META_FILE + ".tmp");
		try {
			Document doc = newBuilder().newDocument();
			Element root = doc.createElement("category");
			root.setAttribute("id", id);
			// A null name is written as "", so load reads back "" rather than null.
			root.setAttribute("name", name == null ? "" : name);
			doc.appendChild(root);
			writeAttributes(root, extAttributes);
			// Only child ids are listed; each child keeps its own name and attributes in its own
			// meta file.
			for (Category child : children.values()) {
				Element el = doc.createElement("child");
				el.setAttribute("id", child.id);
				root.appendChild(el);
			}
			for (ResourceInfo info : resourceInfos.values()) {
				Element el = doc.createElement("resource");
				el.setAttribute("id", info.id);
				el.setAttribute("name", info.name == null ? "" : info.name);
				el.setAttribute("description", info.description == null ? "" : info.description);
				// The current record's version; each saved version follows as a version element
				// inside the resource element.
				el.setAttribute("version", String.valueOf(info.version));
				root.appendChild(el);
				writeAttributes(el, info.getExtAttributes());
				for (ResourceInfo item : info.history) {
					Element v = doc.createElement("version");
					v.setAttribute("version", String.valueOf(item.version));
					v.setAttribute("name", item.name == null ? "" : item.name);
					v.setAttribute("description", item.description == null ? "" : item.description);
					v.setAttribute("lock", String.valueOf(item.lockVersion));
					v.setAttribute("current", String.valueOf(item.currentVersion));
					el.appendChild(v);
					writeAttributes(v, item.getExtAttributes());
				}
			}
			// Recreates the category directory if it was removed on disk, so the write can still
			// proceed.
			if (!directory.isDirectory() && !directory.mkdirs()) {
				throw new IOException("can not create directory " + directory);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			OutputStream out = Files.newOutputStream(temp.toPath());
			try {
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			} finally {
				out.close();
			}
			Files.move(temp.toPath(), meta.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// Removes a half-written temporary file; the ParserConfigurationException branch fails
			// before the file is opened.
			temp.delete();
			throw new ESBException(ExceptionCode.BASE_CATEGORY, "保存资源分类信息失败：" + meta, e);
		} catch (TransformerException e) {
			temp.delete();
			throw new ESBException(ExceptionCode.BASE_CATEGORY, "保存资源分类信息失败：" + meta, e);
		} catch (ParserConfigurationException e) {
			throw new ESBException(ExceptionCode.BASE_CATEGORY, "保存资源分类信息失败：" + meta, e);
		}
	}

	private static void writeAttributes(Element parent, Map<String, String> attributes) {
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			Element el = parent.getOwnerDocument().createElement("attribute");
			el.setAttribute("name", entry.getKey());
			// A null value is written as an attribute element without a value, which
			// readAttributes turns back into null.
			if (entry.getValue() != null) {
				el.setAttribute("value", entry.getValue());
			}
			parent.appendChild(el);
		}
	}

	/**
	 * Reads this category's meta file, then its children recursively. A missing meta file means an
	 * empty category; a child whose directory is gone is dropped.
	 */
	private void load() {
		File meta = new File(directory, META_FILE);
		// A missing meta file leaves the category empty instead of failing, so a new root
		// directory loads as an empty tree.
		if (!meta.isFile()) {
			return;
		}
		Element root;
		try {
			InputStream in = Files.newInputStream(meta.toPath());
			try {
				root = newBuilder().parse(in).getDocumentElement();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ESBRuntimeException(ExceptionCode.BASE_CATEGORY, "读取资源分类信息失败：" + meta, e);
		} catch (SAXException e) {
			throw new ESBRuntimeException(ExceptionCode.BASE_CATEGORY, "读取资源分类信息失败：" + meta, e);
		} catch (ParserConfigurationException e) {
			throw new ESBRuntimeException(ExceptionCode.BASE_CATEGORY, "读取资源分类信息失败：" + meta, e);
		}
		// The root's name is not read, so it stays "" whatever the file holds.
		if (parent != null) {
			name = root.getAttribute("name");
		}
		extAttributes = readAttributes(root);
		for (Element el : childElements(root, "child")) {
			String childId = el.getAttribute("id");
			File childDir = new File(directory, childId);
			if (!childDir.isDirectory()) {
				logger.warning("资源分类目录不存在，已忽略：" + childDir);
				continue;
			}
			// The id serves as the name until the child's load reads its own file; a child without
			// a meta file keeps its id as its name.
			Category child = new Category(this, childId, childId, null);
			// The child's subtree is fully loaded before it is added, so a read failure anywhere
			// below throws out of the whole load.
			child.load();
			children.put(childId, child);
		}
		for (Element el : childElements(root, "resource")) {
			ResourceInfo info = new ResourceInfo();
			info.id = el.getAttribute("id");
			info.name = el.getAttribute("name");
			info.description = el.getAttribute("description");
			// A missing or unreadable version number becomes 0.
			info.version = parseInt(el.getAttribute("version"));
			info.category = this;
			info.resourceDirectory = new File(directory, info.id);
			// Only the top-level record is marked current here; the history entries take their
			// flag from the file.
			info.currentVersion = true;
			info.history = new ArrayList<ResourceInfo>();
			for (Map.Entry<String, String> entry : readAttributes(el).entrySet()) {
				info.putExtAttribute(entry.getKey(), entry.getValue());
			}
			for (Element v : childElements(el, "version")) {
				ResourceInfo item = new ResourceInfo();
				item.id = info.id;
				item.name = v.getAttribute("name");
				item.description = v.getAttribute("description");
				item.version = parseInt(v.getAttribute("version"));
				item.lockVersion = Boolean.parseBoolean(v.getAttribute("lock"));
				// A missing lock or current attribute reads as "" and parses as false.
				item.currentVersion = Boolean.parseBoolean(v.getAttribute("current"));
				item.category = this;
				// The version directory is not stored in the file; it is derived from the resource
				// id and version number.
				item.resourceDirectory = new File(getHistoryDirectory(info.id), String.valueOf(item.version));
				item.history = new ArrayList<ResourceInfo>();
				for (Map.Entry<String, String> entry : readAttributes(v).entrySet()) {
					item.putExtAttribute(entry.getKey(), entry.getValue());
				}
				info.history.add(item);
			}
			resourceInfos.put(info.id, info);
		}
	}

	private static Map<String, String> readAttributes(Element parent) {
		Map<String, String> map = new HashMap<String, String>();
		for (Element el : childElements(parent, "attribute")) {
			// A repeated attribute name keeps the last value.
			map.put(el.getAttribute("name"), el.hasAttribute("value") ? el.getAttribute("value") : null);
		}
		return map;
	}

	private static List<Element> childElements(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only direct children match, so a resource's attribute elements are not mixed with
			// those inside its version elements, and the whitespace text nodes from indented
			// output are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName())) {
				list.add((Element) node);
			}
		}
		return list;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// Used for version numbers read from meta files, where any unparsable text counts as
			// 0.
			return 0;
		}
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		// A new factory for each read or write; no builder is shared between calls.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		// The parser refuses documents with a DOCTYPE declaration and does not expand entity
		// references, so a meta file containing a DOCTYPE fails to load.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}
}
