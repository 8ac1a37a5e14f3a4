/*
 * Maintains one category tree per CategoryType, held by CategoryConfigService.INSTANCE, and turns
 * it into CategoryInfo snapshots for callers. Writes ask auth for permission first. auth builds
 * "resourceId:action" strings for the current user token and passes them to
 * AuthManager.isPermittedAll. Successful creates, updates and deletes are reported through
 * ESBEventHelper as ADD, UPDATE or DELETE events. Most methods lock on CategoryManager.class, and
 * helpers take the same lock again, which Java monitors allow because they are reentrant. Read
 * methods either copy the whole tree and prune it by "query" permission, or build a pruned copy
 * directly from per-resource permission checks.
 */
package com.fensalor.esb.config.category;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ICategoryManager;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.process.ProcessConfigManager;
import com.fensalor.esb.security.auth.IAuthManager;
import com.fensalor.esb.security.auth.impl.AuthManager;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryManager  implements ICategoryManager {
	/**
	 * Used only by the message-flow filters, to log process lookups that fail.
	 */
	private static final Logger logger = Logger.getLogger(CategoryManager.class.getName());

	@Override
    public void createOrUpdateCategory(CategoryType type, CategoryInfo categoryInfo)
            throws ESBException {
	    // The lock is on the class object, so every CategoryManager instance shares it with
	    // getPathList, getCategoryInfo and toCategoryInfo.
	    synchronized (CategoryManager.class) {
			List<CategoryInfo> pathList = getPathList(categoryInfo);
			
			// Every level is authorized before anything changes, so a refused level throws and
			// leaves the tree untouched.
			authCreateOrUpdateCategory(type, pathList);
			Category category = CategoryConfigService.INSTANCE.getCategory(type);
			for (CategoryInfo item : pathList) {
				String id = item.getId();
				boolean exists = category.hasCategory(id);
				if (exists) {
					
					// An existing level with no changes is only descended into; it gets no update
					// and no event.
					if (!category.getCategory(id).isModified(item)) {
						
						category = category.getCategory(id);
						continue;
					}
					
					category.updateChild(id, item.getName(), item.getExtAttributes());
				} else {
					category.createChild(id, item.getName(), item.getExtAttributes());
				}

				// For a path root→A→B where A exists unchanged and B is new, only B is created
				// under A, and exactly one ADD event is sent.
				ESBEventHelper.putEvent(AuthIdTransformer.transformCategoryInfo(item,type), item.getName(), type, false,
						exists ? ESBOPEnum.UPDATE : ESBOPEnum.ADD);
				// Descend into the node just created or updated, so the next path item becomes its
				// child.
				category = category.getCategory(id);
			}
		}
    }

    /**
	 * 改方法有多个异常未捕获，会抛出runtime异常
	 * @param type
	 * @param pathList
	 * @throws ESBException
	 */
	private void authCreateOrUpdateCategory(CategoryType type, List<CategoryInfo> pathList) throws ESBException {
		// The permission id grows one segment per level: for path [A, B] it checks "<type id>/A"
		// and then "<type id>/A/B", each with action "add".
		String categoryID = AuthIdTransformer.transformCategoryType(type);
		Category category = CategoryConfigService.INSTANCE.getCategory(type);
		
		for (CategoryInfo item : pathList) {
			String id = item.getId();
			// Once a level is missing, category becomes null at the descent step, and every deeper
			// level is treated as new and checked.
			boolean categoryExist = category == null ? false : category.hasCategory(id);

			categoryID += "/" + id;

			boolean authResult = false;
			
			if (categoryExist) {
				
				// An existing level needs "add" permission only when isModified reports a change;
				// an unchanged level passes without a check.
				if (category.getCategory(id).isModified(item)) {
					authResult = auth(categoryID, "add");
				} else {
					authResult = true;
				}
			} else {
				authResult = auth(categoryID, "add");
			}


			category = category == null ? null : category.getCategory(id);
			// The check happens after descending, but the first refused level still stops the loop
			// with an exception.
			if (!authResult) { 
				throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, "当前用户没有目录：" + categoryID + "的权限");
			}
		}
	}

	/**
	 * Builds one resource string per action, e.g. resID "X" with actions query and start gives
	 * "X:query" and "X:start". It returns true only when the user holds all of them, and throws a
	 * runtime exception when no user token is bound.
	 */
	private boolean auth(String resID, String... action) {
		ESBUserToken token = (ESBUserToken) UserContext.getCurrentUserToken();
		if (token == null) {
			throw new ESBRuntimeException(ExceptionCode.BASE_AUTHORIZATION, "无法获取当前用户");
		}

		IAuthManager authManager =  AuthManager.getInstance();

		String[] resourceIds = new String[action.length];
		for (int i = 0; i < resourceIds.length; i++) {
			resourceIds[i] = resID +":"+ action[i];
		}
		
		return authManager.isPermittedAll(token.getUserName(), resourceIds);

	}

	/**
	 * Follows parent links upward and inserts each node at the front, so the list runs top-down.
	 * removeFirst then drops the topmost ancestor, the root: for root→A→B the result is [A, B],
	 * and a lone root gives an empty list. categoryInfo must be non-null, otherwise removeFirst
	 * throws NoSuchElementException.
	 */
	private List<CategoryInfo> getPathList(CategoryInfo categoryInfo) {
		LinkedList<CategoryInfo> pathList;
		synchronized (CategoryManager.class) {
			pathList = new LinkedList<CategoryInfo>();
			for (; categoryInfo != null; categoryInfo = categoryInfo.getParent()) {
				pathList.addFirst(categoryInfo);
			} 
			pathList.removeFirst(); 
		}
		
		return pathList;
	}

	
	public void deleteCategory(CategoryType type, CategoryInfo categoryInfo) throws ESBException {
	    synchronized (CategoryManager.class) {
			Category root = CategoryConfigService.INSTANCE.getCategory(type);
			Category category = root.getCategory(categoryInfo.getPath());
			// Deleting a path that does not exist returns silently.
			if (category == null) {
				return;
			}
			
			// The root of a tree is never deleted; the call just returns.
			if (categoryInfo instanceof CategoryInfoRoot || category.getParent() == null) {
				return;
			}

			String categoryID = AuthIdTransformer.transformCategoryInfo(categoryInfo,type);
			// Deletion needs both "delete" permission and an empty category with no child
			// categories and no resources. Either failure raises the same authorization exception.
			if (!(auth(categoryID, "delete") && notExistsChildren(type, categoryInfo.getPath()))) {
				throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, "当前用户没有权限删除目录：" + categoryID	+ "信息");
			}
			
			// The removal goes through the parent by id. The event then uses the detached
			// category's id and name.
			category.getParent().deleteChild(category.getId());
			ESBEventHelper
					.putEvent(AuthIdTransformer.transformCategory(category), category.getName(), type, false, ESBOPEnum.DELETE);
		}
    }

	/**
	 * Reads the unfiltered snapshot so that entries the user cannot see still block deletion. A
	 * missing path would return null here, so deleteCategory calls this only after checking that
	 * the path exists.
	 */
	private boolean notExistsChildren(CategoryType type, String path) throws ESBException {
		CategoryInfo categoryInfo = getCategoryInfoWithoutAuth(type, path);

		return categoryInfo.getChildren().isEmpty() && categoryInfo.getResourceInfos().isEmpty();
	}

	public CategoryInfo getCategoryInfoWithoutAuth(CategoryType type, String path) throws ESBException {
		return getCategoryInfo(type, path, false);
	}
    
	public CategoryInfo getCategoryInfo(CategoryType type, String path) {
		return getCategoryInfo(type, path, true);
	}
	
	/**
	 * Returns null for an unknown path. Otherwise it copies the whole type tree and picks the node
	 * at path, so the result's parent links still reach up to the copied root.
	 */
	private CategoryInfo getCategoryInfo(CategoryType type, String path, boolean auth) {
		CategoryInfo categoryInfo;
		synchronized (CategoryManager.class) {
			Category category = CategoryConfigService.INSTANCE.getCategory(type);
			if (category.getCategory(path) == null) {
				return null;
			}
			
			String categoryID = AuthIdTransformer.transformCategoryType(type);
			if (!path.equals("")) {
				categoryID += "/" + path.replace(':', '/');
			}

			categoryInfo = toCategoryInfo(category, null, null).getCategoryInfo(path);
			if (auth) {
				// Pruning works on the HashMaps built by toCategoryInfo, not on the live tree. The
				// top node is always returned, whatever filterCategory decides.
				filterCategory(type, categoryInfo); 
			}
		}

		return categoryInfo;
	}
	
	/**
	 * Returns true when this node is queryable or any resource or child survives. A non-queryable
	 * category holding one queryable resource is kept with just that resource. Resources and
	 * children without access are removed through their iterators.
	 */
	private boolean filterCategory(CategoryType type, CategoryInfo categoryInfo) {
		boolean result = false;
		
		if (auth(AuthIdTransformer.transformCategoryInfo(categoryInfo,type), "query")) {
			result = true;
		}
		
		
		List<ResourceInfo> resInfos = categoryInfo.getResourceInfos();
		if (resInfos != null) {
            Iterator<ResourceInfo> resInfoIt = resInfos.iterator();
            while (resInfoIt.hasNext()) {
                ResourceInfo resInfo = resInfoIt.next();
                if (auth(AuthIdTransformer.transformResourceInfo(resInfo), "query")) {
                    result = true;
                } else {
                    resInfoIt.remove();
                }
            }
		}


		Map<String, CategoryInfo> children = categoryInfo.getChildren();
		if (children != null) {
			Set<String> keySet = children.keySet();
			Iterator<String> keyIt = keySet.iterator();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				CategoryInfo child = children.get(key);
				// Depth-first: a child's subtree is pruned first, and the child is dropped only if
				// nothing in it survived.
				if (filterCategory(type, child)) {
					result = true;
				} else {
					keyIt.remove();
				}
			}
		}
		return result;
	}	
    
	public CategoryInfo getCategoryInfoById(CategoryType type, String categoryId) throws ESBException {		
		return Category.getCategoryInfo(type, categoryId);
	}
	
	/**
	 * Makes a recursive copy of the tree, wiring each copy to its copied parent. A null filter
	 * copies all resources.
	 */
	private CategoryInfo toCategoryInfo(Category category, CategoryInfo parent, InnerResourceFilter filter) {
	    CategoryInfo categoryInfo;
	    synchronized (CategoryManager.class) {
	        categoryInfo = new CategoryInfo();
	        categoryInfo.setId(category.getId());
            categoryInfo.setName(category.getName());
            categoryInfo.setExtAttributes(category.getExtAttributes());
            categoryInfo.setParent(parent);
            
            stuffResourceToCategoryInfo(categoryInfo, category, filter);
            
            Collection<Category> children = category.getChildren().values();
            
            Map<String, CategoryInfo> map = new HashMap<String, CategoryInfo>();
            categoryInfo.setChildren(map);
            for (Category child : children) {
                map.put(child.getId(), toCategoryInfo(child, categoryInfo, filter));
            }
	    }
        return categoryInfo;
    }

    private void stuffResourceToCategoryInfo(CategoryInfo categoryInfo, Category category, InnerResourceFilter filter) {
    	if (filter != null) {
    		Collection<ResourceInfo> resCollection = category.getResourceInfos().values();
    		for (ResourceInfo res : resCollection) {
    			if (filter.accept(res)) {
    				categoryInfo.getResourceInfos().add(res);
    			}
    		}
    	} else {
    		categoryInfo.getResourceInfos().addAll(category.getResourceInfos().values());
    	}
        
    }

    /**
     * Only resource ids are checked, not category ids, and the search covers every level of the
     * type's tree.
     */
    public boolean isConflict(CategoryType type, String id) throws ESBException {
        synchronized (CategoryManager.class) {
            ArrayList<String> idList = new ArrayList<String>();
            Category rootCategory = CategoryConfigService.INSTANCE.getCategory(type);
            getIdList(rootCategory, idList);
            if(idList.contains(id))
            {
                return true;
            }else{
                return false;
            }
        }  
    } 

    /**
     * Pre-order walk that appends resource ids to the list; duplicate ids across categories are
     * kept.
     */
    private void getIdList(Category category, List<String> idList) throws ESBException {
        Collection<ResourceInfo> entries = category.getResourceInfos().values();

        for (ResourceInfo resourceInfo : entries) {
            idList.add(resourceInfo.getId());
        }

        Collection<Category> children = category.getChildren().values();

        for (Category child : children) {
            getIdList(child, idList);
        }
    }
	
	public boolean exist(CategoryType type, String path) throws ESBException {
	    synchronized (CategoryManager.class) {
			Category category = CategoryConfigService.INSTANCE.getCategory(type).getCategory(path);
			return  category != null;
		}

	}
	
	/**
	 * Copies into a new set, so duplicates collapse and the caller can change the result freely.
	 */
	public Set<String> getAllResourceIdsByType(CategoryType type)
			throws ESBException {
		Set<String> resourceIds = new HashSet<String>();
		resourceIds.addAll(Category.getAllIdsByType(type));
		return resourceIds;
		
	}
	
	/**
	 * The root's own id is included, and equal ids in different branches collapse into one entry.
	 */
	public Set<String> getAllCategoryIdsByType(CategoryType type)
            throws ESBException {
	    Category category = CategoryConfigService.INSTANCE.getCategory(type);
	    Set<String> ids = new HashSet<String>();
	    setCategoryId(ids, category);
	    return ids;
       
    }
	
	private void setCategoryId(Set<String> ids, Category category) {
        ids.add(category.getId());
        for (Category child : category.getChildren().values()) {
          setCategoryId(ids, child);
        }
    }
	
	
	/**
	 * Only resources directly in the category are named, not those in sub-categories. An unknown
	 * path gives the immutable empty set.
	 */
	public Set<String> getResourceNamesByTypeAndPath(CategoryType type, String path)
			throws ESBException {
	    synchronized (CategoryManager.class) {
			Category category = CategoryConfigService.INSTANCE.getCategory(type).getCategory(path);
			if (category == null) {
				return Collections.emptySet();
			} else {
				Set<String> names = new HashSet<String>();

				for (ResourceInfo info : category.getResourceInfos().values()) {
					names.add(info.getName());
				}

				return names;
			}
		}
	}

	/**
	 * Names only the direct child categories; an unknown path gives the immutable empty set.
	 */
	public Set<String> getCategoryNamesByTypeAndPath(CategoryType type, String path)
			throws ESBException {
	    synchronized (CategoryManager.class) {
			Category category = CategoryConfigService.INSTANCE.getCategory(type).getCategory(path);
			if (category == null) {
				return Collections.emptySet();
			} else {
				Set<String> names = new HashSet<String>();

				for (Category c : category.getChildren().values()) {
					names.add(c.getName());
				}

				return names;
			}
		}
	}
    
	/**
	 * Keeps message-flow resources that exist in ProcessConfigManager, have PROCESS_INPUT as input
	 * type and are queryable by the user. A failed lookup is logged and the resource is left out.
	 */
	public CategoryInfo getCanBeInvokedMFCategoryInfo() throws ESBException {
		
		Category category = CategoryConfigService.INSTANCE.getCategory(CategoryType.MESSAGEFLOW);
		CategoryInfo categoryInfo = getPermittedCategoryInfo(category, null, new InnerResourceFilter() {
			@Override
			public boolean accept(ResourceInfo resourceInfo) {
				try {
					if (!ProcessConfigManager.getInstance().exists(resourceInfo.getId())) {
						return false;
					}

					ProcessInfo processInfo = ProcessConfigManager.getInstance().getInfo(resourceInfo.getId());
					if (!processInfo.getInputType().equals(ProcessInfo.InputType.PROCESS_INPUT)) {
						return false;
					}

				} catch (ESBException e) {
					logger.error("", e);
					return false;
				}

				return true;
			}

		}, "query");

		return categoryInfo;
	}
    
	/**
	 * Full unfiltered copy, with no permission checks.
	 */
	public CategoryInfo getAllMFCategoryInfo() throws ESBException {
		Category category = CategoryConfigService.INSTANCE.getCategory(CategoryType.MESSAGEFLOW);
		CategoryInfo categoryInfo = toCategoryInfo(category, null, null);

		return categoryInfo;
	}

	/**
	 * Keeps only flows whose input type is WSRECEIVE. Unlike getCanBeInvokedMFCategoryInfo, it
	 * does no permission check.
	 */
	public CategoryInfo getWsMFCategoryInfo() throws ESBException {
		Category category = CategoryConfigService.INSTANCE.getCategory(CategoryType.MESSAGEFLOW);
		CategoryInfo categoryInfo = toCategoryInfo(category, null, new InnerResourceFilter() {
			@Override
			public boolean accept(ResourceInfo resourceInfo) {
				try {
					if (!ProcessConfigManager.getInstance().exists(resourceInfo.getId())) {
						return false;
					}

					ProcessInfo processInfo = ProcessConfigManager.getInstance().getInfo(resourceInfo.getId());
					if (!processInfo.getInputType().equals(ProcessInfo.InputType.WSRECEIVE)) {
						return false;
					}

				} catch (ESBException e) {
					logger.error("", e);
					return false;
				}

				return true;
			}

		});

		return categoryInfo;
	}

	
	public CategoryInfo getPermittedStartMFCategoryInfo() throws ESBException {
		// Each resource must grant both "query" and "start".
		return getPermittedMFCategoryInfo("query", "start");
	}

	public CategoryInfo getPermittedStopMFCategoryInfo() throws ESBException {
		return getPermittedMFCategoryInfo("query", "stop");
	}

	private CategoryInfo getPermittedMFCategoryInfo(String... action) throws ESBException {
		Category category = CategoryConfigService.INSTANCE.getCategory(CategoryType.MESSAGEFLOW);
		CategoryInfo categoryInfo = getPermittedCategoryInfo(category, null, null, action);

		return categoryInfo;
	}

	
	/**
	 * Permissions are checked per resource only, never on the categories themselves. The top node
	 * is always returned, even when it ends up empty.
	 */
	private CategoryInfo getPermittedCategoryInfo(Category category, CategoryInfo parent, InnerResourceFilter filter,
			String... action) {
		CategoryInfo categoryInfo;
		synchronized (CategoryManager.class) {
			categoryInfo = new CategoryInfo();
			categoryInfo.setId(category.getId());
			categoryInfo.setName(category.getName());
			categoryInfo.setExtAttributes(category.getExtAttributes());
			categoryInfo.setParent(parent);

			Map<String, CategoryInfo> map = new HashMap<String, CategoryInfo>();
			categoryInfo.setChildren(map);

			List<ResourceInfo> resList = getPermittedResourceInfo(category, filter, action);
			categoryInfo.getResourceInfos().addAll(resList);

			Collection<Category> childs = category.getChildren().values();
			for (Category child : childs) {
				CategoryInfo item = getPermittedCategoryInfo(child, categoryInfo, filter, action);
				// A child is kept only if it still has a kept child or at least one resource, so
				// branches with nothing permitted vanish bottom-up.
				if (!(item.getChildren().values().isEmpty() && item.getResourceInfos().size() <= 0)) {
					map.put(child.getId(), item);
				}
			}
		}

		return categoryInfo;
	}

	private List<ResourceInfo> getPermittedResourceInfo(Category category, InnerResourceFilter filter, String... action) {
		List<ResourceInfo> resList = new ArrayList<ResourceInfo>();
		Collection<ResourceInfo> resCollection = category.getResourceInfos().values();
		if (filter != null) {
			for (ResourceInfo res : resCollection) {
				// auth runs for every resource before the filter, so a missing user token throws
				// even for resources the filter would reject.
				boolean authResult = auth(AuthIdTransformer.transformResourceInfo(res), action);
				if (filter.accept(res) && authResult) {
					resList.add(res);
				}
			}
		} else {
			for (ResourceInfo r : resCollection) {
				boolean authResult = auth(AuthIdTransformer.transformResourceInfo(r), action);
				if (authResult) {
					resList.add(r);
				}
			}
		}

		return resList;
	}

	
	/**
	 * Returns the Category from CategoryConfigService without building a CategoryInfo copy and
	 * without any permission check.
	 */
	public Category getCategoryByType(CategoryType catType) {
		return CategoryConfigService.INSTANCE.getCategory(catType);
	}


	
	/**
	 * Decides which resources enter a snapshot; where a null filter is passed, every resource is
	 * kept.
	 */
	private interface InnerResourceFilter {
		boolean accept(ResourceInfo resourceInfo);
	}



}
