/*
 * Manages K3 adapter settings stored as XML files in the adapter category tree, and calls a K3
 * SOAP service to list a server's accounts, read an account's version and fetch its service
 * categories and service descriptions. Create, update and delete write or remove each adapter's
 * adapter.xml through JAXB and keep two in-memory maps of adapter info in step. Each remote call
 * takes the same path: checkInit loads the config file and, once per WSDL URL, a HelperContext and
 * endpoint; the binding operation gives an empty SDO input that becomes a SOAP message; a cached
 * dispatcher sends it; and the reply is read back through SDO into model objects. Per-account
 * results are cached under ip:port:accountId and dropped when the account version changes. All
 * state is static, so every instance shares it.
 */
package com.fensalor.esb.config.adapter.k3cloud;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.adapter.k3cloud.IK3WSManager;
import com.fensalor.esb.base.resource.adapter.k3cloud.K3SessionLogicalHandler;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3AccountInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3AdapterInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3ConfigInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3ServiceCategoryInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3ServiceDescriptionInfo;
import com.fensalor.esb.base.transformer.soap.Sdo2SoapTransformer;
import com.fensalor.esb.base.transformer.soap.Soap2SdoTransformer;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.sdo.SDOUtil;
import com.fensalor.esb.base.util.ws.WSDLUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.base.util.xml.schema.SchemaLoader;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.server.Config;
import com.fensalor.util.concurrent.ConcurrentHashMap;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.impl.HelperProvider;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.handler.Handler;

import org.apache.cxf.endpoint.EndpointImpl;
import org.apache.cxf.feature.AbstractFeature;
import org.apache.cxf.jaxws.DispatchImpl;
import org.apache.cxf.jaxws.binding.soap.SOAPBindingImpl;
import org.apache.cxf.ws.addressing.WSAddressingFeature;
import org.ow2.easywsdl.wsdl.api.Binding;
import org.ow2.easywsdl.wsdl.api.BindingOperation;
import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.Endpoint;
import org.ow2.easywsdl.wsdl.api.abstractItf.AbsItfBinding;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Work for one account is serialized on that account's lock object from getLock, while config and
 * WSDL setup run on the class monitor inside checkInit.
 */
public class K3WSManager implements IK3WSManager {

  /**
   * The path is fixed at class load from the Fensalor home directory.
   */
  private static final String k3configFileName = Config.getFensalorHome() + File.separator + "config"
      + File.separator + "k3cloud-adapter-config.xml";

  /**
   * File name that holds the marshalled K3AdapterInfo inside each adapter's resource directory.
   */
  private static String ADAPTER_CONFIG_FILE_NAME = "adapter.xml";

  /**
   * Loaded lazily by initK3Config from k3configFileName; it supplies the operation names, XPaths,
   * service name and port name for every remote call, and stays null until the first load.
   */
  private static K3ConfigInfo k3ConfigInfo = null;

  // session handler chain per K3 server (WSDL URL), shared by that server's dispatchers
  private static Map<String, List<Handler>> handlerChains = new HashMap<String, List<Handler>>();

  /**
   * Resolved once at class load; create, getResourceInfos and getResourceInfo resolve category
   * paths relative to this root.
   */
  private static Category rootCategory =
      CategoryConfigService.INSTANCE.getCategory(CategoryType.ADAPTER);
  /**
   * Target namespace of the WSDL read most recently by initWSDLDescription, used to qualify
   * service and port QNames in getDispatcher; each WSDL read overwrites it.
   */
  private static String namespace = "";
  /**
   * Keyed by getHostKey (ip:port). getAccountList stores the URL built from the config's relative
   * path, and getWSDLURL falls back to adapterInfo.getWsdlUrl only when no entry exists.
   */
  private static Map<String, URL> wsdlURLMap = new HashMap<String, URL>();
  /**
   * An entry here marks a WSDL URL as initialized, because checkInit tests only this map; each
   * value is the context from HelperProvider.getDefaultContext() with that WSDL's schema loaded.
   */
  private static Map<URL, HelperContext> scopeMap = new HashMap<URL, HelperContext>();
  /**
   * WSDL endpoint per URL, from which getOperation resolves binding operations; filled by
   * initWSDLDescription before scopeMap.
   */
  private static Map<URL, Endpoint> endpointMap = new HashMap<URL, Endpoint>();
  /**
   * One monitor object per account key, created on demand by getLock.
   */
  private static Map<String, Object> locks = new ConcurrentHashMap();

  // 缓存账套的版本号，key = ip:port:accountId
  private static Map<String, String> versionMap = new HashMap<String, String>();

  /**
   * Per account key, the root of the category tree built by getServiceCatagoriesTree; removed by
   * clearCache.
   */
  private static Map<String, K3ServiceCategoryInfo> serviceCategoryInfoMap =
      new HashMap<String, K3ServiceCategoryInfo>();
  /**
   * Per account key, the full service list fetched by getAllServices; removed by clearCache.
   */
  private static Map<String, List<K3ServiceDescriptionInfo>> serviceDescriptionInfosMap =
      new HashMap<String, List<K3ServiceDescriptionInfo>>();

  /**
   * Account key, then category id, then service type, mapping to the service descriptions that
   * getServicesByCategory filtered out of getAllServices.
   */
  private static Map<String, Map<String, Map<String, List<K3ServiceDescriptionInfo>>>> account2Category2ServicesMap =
      new HashMap<String, Map<String, Map<String, List<K3ServiceDescriptionInfo>>>>();

  // key = wsdlURL + "/" + operationName
  private static Map<String, DispatchImpl<SOAPMessage>> dispatchCacheMap =
      new HashMap<String, DispatchImpl<SOAPMessage>>();

  /**
   * Adapter id to adapter info, filled by create, update and getInfo.
   */
  private static Map<String, K3AdapterInfo> adapterId2InfoMap =
      new HashMap<String, K3AdapterInfo>();
  /**
   * Outer key is adapterInfo.getCategoryPath(), inner key is adapter id; kept alongside
   * adapterId2InfoMap by addCacheOfAdapterInfo and removeCacheOfAdapterInfo.
   */
  private static Map<String, Map<String, K3AdapterInfo>> categoryId2AdapterInfosMap =
      new HashMap<String, Map<String, K3AdapterInfo>>();

  @Override
  public void create(K3AdapterInfo adapterInfo, CategoryInfo categoryInfo) throws ESBException {
    // The category path is looked up under rootCategory; null means no such category exists under
    // the adapter root.
    Category category = rootCategory.getCategory(categoryInfo.getPath());
    if (null == category) {
      throw new ESBException(ExceptionCode.K3ADAPTER,
          "can not get the category,categoryInfo is:" + categoryInfo.getName() + "("
              + categoryInfo.getId() + ")");
    }
    ResourceInfo resourceInfo =
        category.createResourceInfo(adapterInfo.getId(), adapterInfo.getName(), null);
    File file = new File(resourceInfo.getResourceDirectory(), ADAPTER_CONFIG_FILE_NAME);
    // An existing adapter.xml means the id is already taken, so creation fails before the file is
    // written.
    if (file.exists()) {
      category.deleteResourceInfo(ADAPTER_CONFIG_FILE_NAME);
      throw new ESBException(ExceptionCode.K3ADAPTER, "适配器已存在，创建失败");
    }
    // The file is written before the version entry and the caches, so a marshalling failure leaves
    // neither a version nor a cache entry.
    persistentInfo(adapterInfo, file);
    resourceInfo.getCategory().addNewVersion(adapterInfo.getId(), adapterInfo.getName(), "", false,
        null);
    addCacheOfAdapterInfo(adapterInfo);
  }

  @Override
  public void update(K3AdapterInfo adapterInfo, boolean backupVersion) throws ESBException {
    // Looked up by id across the whole adapter category type rather than by path, so the caller
    // does not need to pass a category.
    ResourceInfo info = Category.getResourceInfo(CategoryType.ADAPTER, adapterInfo.getId());
    if (null == info) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "适配器不存在，无法更新适配器");
    }
    File file = new File(info.getResourceDirectory(), ADAPTER_CONFIG_FILE_NAME);
    // Update only overwrites an existing config; a resource without adapter.xml counts as missing.
    if (!file.exists()) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "适配器不存在，无法更新适配器");
    }
    persistentInfo(adapterInfo, file);
    // A version snapshot is recorded only when requested, but the resource name is refreshed on
    // every update.
    if (backupVersion) {
      info.getCategory().addNewVersion(adapterInfo.getId(), adapterInfo.getName(), "", false, null);
    }
    info.getCategory().updateResourceInfo(adapterInfo.getId(), adapterInfo.getName(), null);
    // Replaces the cached object so getInfo returns the updated settings without rereading the
    // file.
    addCacheOfAdapterInfo(adapterInfo);
  }

  @Override
  public void delete(String adapterId) throws ESBException {
    if (null == adapterId) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "adapter  id can not be  null");
    }
    // Every failure inside, including the not-found case, is rethrown wrapped in a second
    // ESBException with the generic delete message.
    try {
      ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.ADAPTER, adapterId);
      if (null == resourceInfo) {
        throw new ESBException(ExceptionCode.K3ADAPTER, "删除适配器出错,适配器不存在");
      }
      resourceInfo.delete();
      // The cache is cleared only after resourceInfo.delete() returns; if delete throws, the
      // cached entry remains.
      removeCacheOfAdapterInfo(adapterId);
    } catch (Exception e) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "删除适配器出错", e);
    }
  }

  @Override
  public boolean exists(String adapterId) throws ESBException {
    if (StringUtil.isNullOrEmpty(adapterId)) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "adapter id can not be null");
    }
    // Checks the category store itself, not the in-memory adapter cache.
    return Category.exist(CategoryType.ADAPTER, adapterId);
  }

  @Override
  public List<ResourceInfo> getResourceInfos(CategoryInfo categoryInfo) throws ESBException {
    if (null == categoryInfo) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "CategoryInfo can not be  null");
    }
    List<ResourceInfo> resourceInfos;
    try {
      Category currentCategory = rootCategory.getCategory(categoryInfo.getPath());
      Map<String, ResourceInfo> map = currentCategory.getResourceInfos();
      resourceInfos = new ArrayList<ResourceInfo>(map.values());
    } catch (Exception e) {
      throw new ESBException(ExceptionCode.K3ADAPTER,
          "获取指定目录下的适配器列表失败，目录名:" + categoryInfo.getName(), e);
    }
    // A read-only snapshot of the category's current values; later changes to the category do not
    // show in it.
    return Collections.unmodifiableList(resourceInfos);
  }

  @Override
  public ResourceInfo getResourceInfo(CategoryInfo categoryInfo, String adapterId)
      throws ESBException {
    ResourceInfo resourceInfo = null;
    if (null == categoryInfo) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "CategoryInfo can not be  null");
    }
    Category currentCategory = rootCategory.getCategory(categoryInfo.getPath());
    // Unlike getResourceInfos, an unknown path returns null here instead of throwing.
    if (null == currentCategory) {
      return null;
    }
    resourceInfo = currentCategory.getResourceInfo(adapterId);
    return resourceInfo;
  }

  @Override
  public K3AdapterInfo getInfo(String adapterId) throws ESBException {
    if (null == adapterId) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "adapter id can not be  null");
    }
    // Cache first; on a miss the adapter.xml is read from the resource directory and cached, and
    // any failure is wrapped with the adapter id.
    K3AdapterInfo adapterInfo = adapterId2InfoMap.get(adapterId);
    try {
      if (null == adapterInfo) {
        ResourceInfo info = Category.getResourceInfo(CategoryType.ADAPTER, adapterId);
        File file = new File(info.getResourceDirectory(), ADAPTER_CONFIG_FILE_NAME);
        adapterInfo = JAXBUtil.unmarshToObjBinding(K3AdapterInfo.class, file);
        addCacheOfAdapterInfo(adapterInfo);
      }
    } catch (Exception e) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "获取适配器失败，适配器Id:" + adapterId, e);
    }
    return adapterInfo;
  }

  @Override
  public K3ServiceCategoryInfo getServiceCatagoriesTree(String adapterId) throws ESBException {
    if (StringUtil.isNullOrEmpty(adapterId)) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "adapterId 无效,adapterId = " + adapterId);
    }
    K3AdapterInfo adapterInfo = getInfo(adapterId);
    // Uses the in-memory cache and, through getInfo, falls back to the file.
    return getServiceCatagoriesTree(adapterInfo);
  }

  @Override
  public K3ConfigInfo getK3ConfigInfo() throws ESBException {
    // Loads the config file on first call; later calls return the same object.
    if (k3ConfigInfo == null) {
      initK3Config();
    }
    return k3ConfigInfo;
  }

  @Override
  public List<K3AccountInfo> getAccountList(K3AdapterInfo adapterInfo) throws ESBException {
    // Only ip and port are checked, since this call lists the accounts of a whole server and needs
    // neither account id nor version.
    checkNullHost(adapterInfo);
    checkConfigInit();
    URL wsdlURL = getWsdlURL(adapterInfo.getIp(), adapterInfo.getPort());
    checkInit(wsdlURL);
    // Stored under ip:port so that later account calls through getWSDLURL reuse this URL instead
    // of adapterInfo.getWsdlUrl().
    wsdlURLMap.put(getHostKey(adapterInfo), wsdlURL);
    String accountOp = k3ConfigInfo.getAccountListOperation();
    String accountsXPath = k3ConfigInfo.getAccountsXPath();

    HelperContext scope = scopeMap.get(wsdlURL);

    BindingOperation operation = getOperation(wsdlURL, accountOp);

    // The input object is created empty from the operation's input type; no fields are set for
    // this operation.
    DataObject inDO = getInputDO(scope, operation);
    Type outType = getOutputType(scope, operation);

    SOAPMessage requestSoapMessage =
        new Sdo2SoapTransformer(scope).transform(inDO, true/* rpcOrWrapped */, null /* type */);

    // The dispatcher is cached per WSDL URL and operation, so repeated listings reuse one client.
    DispatchImpl<SOAPMessage> dispatch = getDispatcher(adapterInfo, wsdlURL, accountOp);
    SOAPMessage response = dispatch.invoke(requestSoapMessage);

    // 取得的xml交给dom解析
    long s1 = System.currentTimeMillis();
    List<K3AccountInfo> infos_a = null;
    try {
      // The DOM pass fills infos_a, which is not returned; a parse failure here still aborts the
      // call. The list returned is built from the SDO pass below.
      infos_a = soapMessage2InfoList(response, "Account", K3AccountInfo.class);
    } catch (Exception e) {
      throw new ESBException(ExceptionCode.K3ADAPTER, e);
    }
    long s2 = System.currentTimeMillis();
    System.out.println("org.w3c.dom解析方式，花费时间（ms）: " + (s2 - s1));

    // 取得的xml交给Soap2SdoTransformer解析
    s1 = System.currentTimeMillis();
    DataObject dataObject = new Soap2SdoTransformer(scope, null).transform(response, outType);
    List<K3AccountInfo> infos = new ArrayList<K3AccountInfo>();
    int index = 0;
    K3AccountInfo accountInfo = null;
    String accountXml = null;
    // SDO paths accountsXPath.0, .1, ... are read until get returns null; with three accounts,
    // indexes 0, 1 and 2 are read and the loop stops at 3.
    for (Object account = dataObject.get(accountsXPath + "." + index); account != null; account =
        dataObject.get(accountsXPath + "." + (++index))) {
      // Each account is serialized to XML text and unmarshalled with namespaces ignored, so the
      // model class binds regardless of the service namespace.
      accountXml = SDOUtil.transformObjectToText(account, scope);
      // 将xml反序列化为模型对象
      try {
        accountInfo = JAXBUtil.unmarshToObjBindingIgnoreNamespace(K3AccountInfo.class, accountXml);
      } catch (Exception e) {
        throw new ESBException(ExceptionCode.K3ADAPTER, "Fail to unmarsh xml To model,xml:\n"
            + accountXml + "\n model:" + K3AccountInfo.class.getName(), e);
      }
      // Each listed account gets the fixed version "1.0"; the real account version comes from
      // getAccountVersion.
      accountInfo.setVersion("1.0");
      infos.add(accountInfo);
    }
    s2 = System.currentTimeMillis();
    System.out.println(" Soap2SdoTransformer 解析方式，花费时间（ms）:" + (s2 - s1));

    return infos;
  }

  /**
   * Finds every element named tagName in the body and rebuilds each as flat XML from its direct
   * element children before unmarshalling; for example, Account holding Id 7 and Name A&B becomes
   * "<Account><Id>7</Id><Name>A&amp;B</Name></Account>". Attributes and namespaces are dropped,
   * and nested children become their concatenated text.
   */
  private <T> List<T> soapMessage2InfoList(SOAPMessage soapMessage, String tagName, Class<T> clazz)
      throws SOAPException, UnsupportedEncodingException, JAXBException {
    NodeList nodeList = soapMessage.getSOAPBody().getElementsByTagName(tagName);
    List<T> infos = new ArrayList<T>();
    StringBuilder builder;
    for (int i = 0; i < nodeList.getLength(); i++) {
      builder = new StringBuilder();
      builder.append("<" + tagName + ">");
      Node node = nodeList.item(i);
      NodeList list = node.getChildNodes();
      for (int j = 0; j < list.getLength(); j++) {
        Node child = list.item(j);
        // Skips whitespace text, comments and other non-element nodes between the child elements.
        if (child.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        String value = escapeXml(child.getTextContent());
        String name = child.getNodeName();
        builder.append("<" + name + ">" + value + "</" + name + ">");
      }
      builder.append("</" + tagName + ">");
      T info = JAXBUtil.unmarshToObjBinding(clazz, builder.toString());
      infos.add(info);
    }
    return infos;
  }

  /**
   * The ampersand must be replaced first; otherwise the & introduced by &lt; would be escaped
   * again, turning "a<b" into "a&amp;lt;b" instead of "a&lt;b". Quotes are left as they are, since
   * values only go into element text.
   */
  private static String escapeXml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Prefers a URL already stored for the same ip:port; otherwise it parses
   * adapterInfo.getWsdlUrl() and stores the result, so later calls for that host reuse the first
   * URL stored.
   */
  private URL getWSDLURL(K3AdapterInfo adapterInfo) throws ESBException {
    URL wsdlURL = wsdlURLMap.get(getHostKey(adapterInfo));
    if (wsdlURL == null) {
      try {
        wsdlURL = new URL(adapterInfo.getWsdlUrl());
      } catch (MalformedURLException e) {
        throw new ESBException(ExceptionCode.K3ADAPTER, "获取URL失败：" + adapterInfo.getWsdlUrl(), e);
      }
      wsdlURLMap.put(getHostKey(adapterInfo), wsdlURL);
    }
    return wsdlURL;

  }

  /**
   * <p>
   * 适配器接口。
   * </P>
   * 获取账户版本号
   * 
   * @param adapterInfo 适配器配置信息
   * @return 新的账户版本号
   * @throws Exception
   */
  @Override
  public String getAccountVersion(K3AdapterInfo adapterInfo) throws Exception {
    // Needs host and account id but not a version, since this call fetches the version.
    checkNullAccount(adapterInfo);
    URL wsdlURL = getWSDLURL(adapterInfo);
    // checkInit also loads the config, so k3ConfigInfo is set before the operation name is read
    // below.
    checkInit(wsdlURL);
    String operationStr = k3ConfigInfo.getAccountVersionOperation();

    HelperContext scope = scopeMap.get(wsdlURL);

    BindingOperation operation = getOperation(wsdlURL, operationStr);
    DataObject inDO = getInputDO(scope, operation);
    Type outType = getOutputType(scope, operation);

    // The property that carries the account id is named by the config, not fixed in code.
    inDO.set(k3ConfigInfo.getAccountId(), adapterInfo.getAccountId());

    SOAPMessage requestSoapMessage =
        new Sdo2SoapTransformer(scope).transform(inDO, true/* rpcOrWrapped */, null /* type */);

    DispatchImpl<SOAPMessage> dispatch = getDispatcher(adapterInfo, wsdlURL, operationStr);

    SOAPMessage response = dispatch.invoke(requestSoapMessage);
    DataObject dataObject = new Soap2SdoTransformer(scope, null).transform(response, outType);

    Object versionOb = dataObject.get(k3ConfigInfo.getVersionXPath());
    // The version value is turned into text so it can be compared with the version strings that
    // callers hold.
    String version = SDOUtil.transformObjectToText(versionOb, scope);

    String accountKey = getAccountKey(adapterInfo);
    // Compare and replace under the account lock: a first-seen or changed version drops all three
    // per-account caches. Stored "5" and now "6" clears them; "6" again keeps them.
    synchronized (getLock(adapterInfo)) {
      String previous = versionMap.put(accountKey, version);
      if (previous == null || !previous.equals(version)) {
        clearCache(accountKey);
      }
    }
    return version;
  }

  @Override
  public K3ServiceCategoryInfo getServiceCatagoriesTree(K3AdapterInfo adapterInfo)
      throws ESBException {
    // Requires host, account id and account version, because the cache check compares versions.
    checkNullAccountVersion(adapterInfo);

    Object lock = getLock(adapterInfo);

    // The whole fetch runs under the account lock, so concurrent callers for one account make a
    // single remote call and the next caller finds the cached tree.
    synchronized (lock) {
      String accountKey = getAccountKey(adapterInfo);

      // A cache hit needs both the caller's version equal to the stored one and a cached tree; a
      // caller with "5" while "6" is stored clears the caches, refetches, and the stored version
      // becomes "5".
      if (adapterInfo.getAccountVersion().equals(versionMap.get(accountKey))
          && serviceCategoryInfoMap.get(accountKey) != null) {
        return serviceCategoryInfoMap.get(accountKey);
      }
      // The service caches are dropped too, since they were built for the version that no longer
      // matches.
      clearCache(accountKey);

      URL wsdlURL = getWSDLURL(adapterInfo);
      checkInit(wsdlURL);

      String operationStr = k3ConfigInfo.getServiceCategoriesOperation();
      String categoriesTreeXPath = k3ConfigInfo.getCategoriesTreeXPath();

      HelperContext scope = scopeMap.get(wsdlURL);

      BindingOperation operation = getOperation(wsdlURL, operationStr);

      DataObject inDO = getInputDO(scope, operation);
      Type outType = getOutputType(scope, operation);

      SOAPMessage requestSoapMessage =
          new Sdo2SoapTransformer(scope).transform(inDO, true/* rpcOrWrapped */, null/* type */);

      DispatchImpl<SOAPMessage> dispatch = getDispatcher(adapterInfo, wsdlURL, operationStr);
      SOAPMessage response = dispatch.invoke(requestSoapMessage);

      // 取得的xml交给dom解析
      long s1 = System.currentTimeMillis();
      try {
        // The DOM result is not kept; only a parse failure has an effect, aborting the call.
        soapMessage2InfoList(response, "ServiceCategory", K3ServiceCategoryInfo.class);
      } catch (Exception e) {
        throw new ESBException(ExceptionCode.K3ADAPTER, e);
      }
      long s2 = System.currentTimeMillis();
      System.out.println("getServiceCatagoriesTree-使用dom方式解析，花费时间（ms）:" + (s2 - s1));

      // A fresh root with a random id is made on each fetch, so the root id differs between
      // fetches; fetched categories become its direct children.
      K3ServiceCategoryInfo rootServiceCategory = getRootServiceCategory();
      List<K3ServiceCategoryInfo> children = rootServiceCategory.getChildren();

      s1 = System.currentTimeMillis();
      DataObject dataObject = new Soap2SdoTransformer(scope, null).transform(response, outType);
      int index = 0;
      K3ServiceCategoryInfo serCataInfo = null;
      String serviceCategoryXml = null;
      for (Object serviceCategory = dataObject.get(categoriesTreeXPath + "." + index); serviceCategory != null; serviceCategory =
          dataObject.get(categoriesTreeXPath + "." + (++index))) {
        serviceCategoryXml = SDOUtil.transformObjectToText(serviceCategory, scope);
        // 将xml反序列化为模型对象
        try {
          serCataInfo =
              JAXBUtil.unmarshToObjBindingIgnoreNamespace(K3ServiceCategoryInfo.class,
                  serviceCategoryXml);
        } catch (Exception e) {
          throw new ESBException(ExceptionCode.K3ADAPTER, "Fail to unmarsh xml To model,xml:\n"
              + serviceCategoryXml + "\n model:" + K3ServiceCategoryInfo.class.getName(), e);
        }
        children.add(serCataInfo);
      }
      s2 = System.currentTimeMillis();

      System.out.println("getServiceCatagoriesTree-使用Soap2SdoTransformer 方式解析，花费时间（ms）: "
          + (s2 - s1));
      // Tree and version are stored only after the full build succeeds; on an exception the caches
      // cleared above stay empty.
      serviceCategoryInfoMap.put(accountKey, rootServiceCategory);
      versionMap.put(accountKey, adapterInfo.getAccountVersion());
      return rootServiceCategory;
    }
  }

  @Override
  public Map<String, List<K3ServiceDescriptionInfo>> getServicesByCategory(
      K3AdapterInfo adapterInfo, String categoryId) throws Exception {
    // Checks the init for the adapter's WSDL URL before taking the lock, as getAllServices may
    // need the endpoint.
    checkNullAccountVersion(adapterInfo);
    checkInit(getWSDLURL(adapterInfo));
    String accountKey = getAccountKey(adapterInfo);
    synchronized (getLock(adapterInfo)) {

    String version = versionMap.get(accountKey);
    // The caller's version must equal the one stored by getAccountVersion or the tree fetch; with
    // no stored version this also fails, asking the caller to refresh the tree.
    if (!adapterInfo.getAccountVersion().equals(version)) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "你使用的服务版本较旧，请刷新目录树重新 获取服务信息");
    }

    Map<String, Map<String, List<K3ServiceDescriptionInfo>>> category2ServicesMap =
        account2Category2ServicesMap.get(accountKey);
    if (category2ServicesMap == null) {
      // A new map is stored in account2Category2ServicesMap only after the requested category is
      // filled below.
      category2ServicesMap = new HashMap<String, Map<String, List<K3ServiceDescriptionInfo>>>();
    }
    Map<String, List<K3ServiceDescriptionInfo>> type2ServicesMap =
        category2ServicesMap.get(categoryId);
    if (type2ServicesMap == null) {
      type2ServicesMap = new HashMap<String, List<K3ServiceDescriptionInfo>>();
      // getAllServices takes the same account lock; Java monitors are reentrant, so this thread
      // proceeds.
      List<K3ServiceDescriptionInfo> allServices = getAllServices(adapterInfo);
      for (K3ServiceDescriptionInfo info : allServices) {
        // Filters by category and groups by service type: services A (c1, Bill), B (c1, Report)
        // and C (c2, Bill) with categoryId c1 give {Bill: [A], Report: [B]}.
        if (info.getCategroyId().equals(categoryId)) {
          cacheType2ServiceMap(info, type2ServicesMap);
        }
      }
      // 成功存入
      category2ServicesMap.put(categoryId, type2ServicesMap);
      account2Category2ServicesMap.put(accountKey, category2ServicesMap);
      return type2ServicesMap;
    } else {
      // The cached map itself is returned, so every caller shares the same map object.
      return type2ServicesMap;
    }
    }
  }

  @Override
  public List<K3ServiceDescriptionInfo> getAllServices(K3AdapterInfo adapterInfo)
      throws ESBException {
    // Guards the fetch per account, so one remote call serves concurrent callers for the same
    // account.
    Object lock = getLock(adapterInfo);
    synchronized (lock) {// 可能有多个线程并发操作
      String accountKey = getAccountKey(adapterInfo);
      List<K3ServiceDescriptionInfo> serviceDescriptionInfos =
          serviceDescriptionInfosMap.get(accountKey);
      // The cached list is returned without a version check; getAccountVersion or a tree refresh
      // removes it through clearCache when the version changes.
      if (serviceDescriptionInfos != null) {
        return serviceDescriptionInfos;
      }
      checkInit(getWSDLURL(adapterInfo));
      String operationStr = k3ConfigInfo.getServiceModelsOperation();
      String serviceXPath = k3ConfigInfo.getServicesXPath();
      URL wsdlURL = getWSDLURL(adapterInfo);

      HelperContext scope = scopeMap.get(wsdlURL);

      BindingOperation operation = getOperation(wsdlURL, operationStr);

      DataObject inDO = getInputDO(scope, operation);
      Type outType = getOutputType(scope, operation);

      SOAPMessage requestSoapMessage =
          new Sdo2SoapTransformer(scope).transform(inDO, true/* rpcOrWrapped */, null);

      DispatchImpl<SOAPMessage> dispatch = getDispatcher(adapterInfo, wsdlURL, operationStr);
      SOAPMessage response = dispatch.invoke(requestSoapMessage);
      // 取得的xml交给dom解析
      long s1 = System.currentTimeMillis();
      try {
        // Only a parse failure has an effect here; the DOM result is not kept.
        soapMessage2InfoList(response, "ServiceDecription", K3ServiceDescriptionInfo.class);
      } catch (Exception e) {
        throw new ESBException(ExceptionCode.K3ADAPTER, e);
      }
      long s2 = System.currentTimeMillis();
      System.out.println("getAllServices-使用dom方式解析，花费时间（ms）: " + (s2 - s1));

      // 取得的xml交给Soap2SdoTransformer解析
      s1 = System.currentTimeMillis();
      DataObject dataObject = new Soap2SdoTransformer(scope, null).transform(response, outType);
      List<K3ServiceDescriptionInfo> infos = new ArrayList<K3ServiceDescriptionInfo>();
      int index = 0;
      K3ServiceDescriptionInfo serCataInfo = null;
      String serviceXml = null;
      // Reads serviceXPath.0, .1, ... until get returns null, in the same way as the account and
      // category loops.
      for (Object service = dataObject.get(serviceXPath + "." + index); service != null; service =
          dataObject.get(serviceXPath + "." + (++index))) {
        serviceXml = SDOUtil.transformObjectToText(service, scope);
        // 将xml反序列化为模型对象
        try {
          serCataInfo =
              JAXBUtil.unmarshToObjBindingIgnoreNamespace(K3ServiceDescriptionInfo.class,
                  serviceXml);
        } catch (Exception e) {
          throw new ESBException(ExceptionCode.K3ADAPTER, "Fail to unmarsh xml To model,xml:\n"
              + serviceXml + "\n model:" + K3ServiceDescriptionInfo.class.getName(), e);
        }
        infos.add(serCataInfo);
      }
      s2 = System.currentTimeMillis();
      System.out.println("getAllServices-使用Soap2SdoTransformer方式解析，花费时间（ms）： " + (s2 - s1));
      serviceDescriptionInfosMap.put(accountKey, infos);
      return infos;
    }
  }

  private void checkConfigInit() throws ESBException {
    if (k3ConfigInfo == null) {
      initK3Config();
    }
  }

  private void checkInit(URL wsdlURL) throws ESBException {
    // The class monitor makes the config load and the WSDL setup for each URL run once, even with
    // concurrent first calls.
    synchronized (K3WSManager.class) {
      checkConfigInit();
      if (scopeMap.get(wsdlURL) == null) {
        initWSDLDescription(wsdlURL);
      }
    }
  }

  /**
   * Needs checkInit to have run for this URL so that endpointMap has its endpoint.
   */
  private BindingOperation getOperation(URL wsdlURL, String operationName) {
    Endpoint endpoint = endpointMap.get(wsdlURL);
    BindingOperation operation = endpoint.getBinding().getBindingOperation(operationName);
    return operation;
  }

  private String getAccountKey(K3AdapterInfo adapterInfo) {
    // For ip "k3host", port 8080 and account "001" this gives "k3host:8080:001", the key for
    // versionMap, locks and the three per-account caches.
    return adapterInfo.getIp() + ":" + adapterInfo.getPort() + ":" + adapterInfo.getAccountId();
  }

  /**
   * Appends the service to the list for its type, creating that list the first time a type
   * appears.
   */
  private void cacheType2ServiceMap(K3ServiceDescriptionInfo info,
      Map<String, List<K3ServiceDescriptionInfo>> type2ServicesMap) {
    String serviceType = info.getServiceType();
    if (type2ServicesMap.get(serviceType) == null) {
      List<K3ServiceDescriptionInfo> servicesInfos = new ArrayList<K3ServiceDescriptionInfo>();
      type2ServicesMap.put(serviceType, servicesInfos);
    }
    type2ServicesMap.get(serviceType).add(info);
  }

  private String getHostKey(K3AdapterInfo adapterInfo) {
    // For ip "k3host" and port 8080 this gives "k3host:8080", the key of wsdlURLMap.
    return adapterInfo.getIp() + ":" + adapterInfo.getPort();
  }

  private String getWsOperationKey(URL wsdlURL, String operation) {
    // The WSDL URL text, then "/", then the operation name; each pair gets its own cached
    // dispatcher.
    return wsdlURL.toString() + "/" + operation;
  }

  private DispatchImpl<SOAPMessage> getDispatcher(K3AdapterInfo adapterInfo, URL wsdlURL,
      String operation) {
    String wsOperationKey = getWsOperationKey(wsdlURL, operation);
    DispatchImpl<SOAPMessage> dispatcher = null;
    // The plain HashMap is guarded by its own monitor, so each key gets exactly one dispatcher.
    synchronized (dispatchCacheMap) {
      dispatcher = dispatchCacheMap.get(wsOperationKey);
      if (dispatcher == null) {
        // Both QNames use the namespace of the WSDL read most recently, with the service and port
        // names from the config.
        QName serviceName = new QName(namespace, k3ConfigInfo.getServiceName());
        QName portName = new QName(namespace, k3ConfigInfo.getPortName());

        Service service = Service.create(wsdlURL, serviceName);

        // MESSAGE mode sends and returns whole SOAP envelopes, matching the transformers that
        // build and read full messages.
        dispatcher = (DispatchImpl<SOAPMessage>) service.createDispatch(portName, SOAPMessage.class,
            Service.Mode.MESSAGE);
        // The SOAPAction is set to the operation name, and the endpoint address is the WSDL URL
        // itself.
        dispatcher.getRequestContext().put(BindingProvider.SOAPACTION_USE_PROPERTY, true);
        dispatcher.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
            wsdlURL.toString());
        dispatcher.getRequestContext().put(BindingProvider.SOAPACTION_URI_PROPERTY, operation);

        // Adds the session handler shared by all dispatchers of this WSDL URL.
        addSessionLogicalHandler(dispatcher, wsdlURL);

        dispatchCacheMap.put(wsOperationKey, dispatcher);
      }
    }
    return dispatcher;
  }

  /**
   * Dispatchers of the same WSDL URL get the same handler list, holding one session handler for
   * that K3 server; the list is created on first use.
   */
  private static void addSessionLogicalHandler(DispatchImpl<SOAPMessage> dispatcher, URL wsdlURL) {
    SOAPBindingImpl soapBinding = (SOAPBindingImpl) dispatcher.getBinding();
    synchronized (handlerChains) {
      List<Handler> chain = handlerChains.get(wsdlURL.toString());
      if (chain == null) {
        chain = new ArrayList<Handler>();
        chain.add(new K3SessionLogicalHandler());
        handlerChains.put(wsdlURL.toString(), chain);
      }
      // The same list object is set on each binding, so every dispatcher for the URL uses the one
      // handler instance.
      soapBinding.setHandlerChain(chain);
    }
  }

  /**
   * 为分发器的端点添加 WS-Addressing 特性
   * 
   * @param dispatcher
   */
  private void addWSAddressingFuture(DispatchImpl<SOAPMessage> dispatcher) {
    EndpointImpl endpointImpl = (EndpointImpl) dispatcher.getClient().getEndpoint();
    // The active feature list is created if absent, so the add below has a list to append to.
    if (endpointImpl.getActiveFeatures() == null) {
      List<AbstractFeature> feature = new ArrayList<AbstractFeature>();
      endpointImpl.initializeActiveFeatures(feature);
    }
    endpointImpl.getActiveFeatures().add(new WSAddressingFeature());
  }

  private DataObject getInputDO(HelperContext scope, BindingOperation operation) {
    // The binding style decides how WSDLUtil derives the input type, and the data factory then
    // creates an empty object of that type.
    AbsItfBinding.StyleConstant bindingStyle = operation.getStyle();
    Type inputType = WSDLUtil.getInputType(operation, bindingStyle.value(), scope);
    DataObject inDO = scope.getDataFactory().create(inputType);
    return inDO;
  }

  private Type getOutputType(HelperContext scope, BindingOperation operation) {
    // Derived in the same style-dependent way as the input type, and used to read replies with
    // Soap2SdoTransformer.
    AbsItfBinding.StyleConstant bindingStyle = operation.getStyle();
    Type outType = WSDLUtil.getOutputType(operation, bindingStyle.value(), scope);
    return outType;
  }

  private String soapMessage2String(SOAPMessage resMsg) throws Exception {
    // Serializes the envelope's owner document with an identity transformer, prints it and returns
    // the text.
    Document doc = resMsg.getSOAPPart().getEnvelope().getOwnerDocument();
    StringWriter output = new StringWriter();
    TransformerFactory.newInstance().newTransformer()
        .transform(new DOMSource(doc), new StreamResult(output));
    System.out.println(output.toString());
    return output.toString();
  }

  private K3ServiceCategoryInfo getRootServiceCategory() {

    // A synthetic root named "全部" under which the fetched categories are placed.
    K3ServiceCategoryInfo rootServiceCategory = new K3ServiceCategoryInfo();
    rootServiceCategory.setCategoryId(UUID.randomUUID().toString());
    rootServiceCategory.setCategoryName("全部");

    return rootServiceCategory;
  }

  /**
   * Clears the three per-account caches; versionMap and the lock object for the account stay.
   */
  private void clearCache(String accountKey) {
    account2Category2ServicesMap.remove(accountKey);
    serviceDescriptionInfosMap.remove(accountKey);
    serviceCategoryInfoMap.remove(accountKey);
  }

  private void initK3Config() throws ESBException {
    File k3ConfigFile = new File(k3configFileName);
    try {
      // A JAXB failure leaves k3ConfigInfo unchanged and is rethrown with the file's absolute
      // path.
      k3ConfigInfo = JAXBUtil.unmarshToObjBinding(K3ConfigInfo.class, k3ConfigFile);
    } catch (JAXBException e) {
      throw new ESBException(ExceptionCode.K3ADAPTER,
          "fail to unmarshal file to object:" + k3ConfigFile.getAbsolutePath(), e);
    }
    // An auth failure is printed and not rethrown, so the config stays loaded and the caller
    // continues.
    try {
      auth();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initWSDLDescription(URL wsdlURL) throws ESBException {
    // The schema types from the WSDL are loaded into this context before the WSDL itself is
    // parsed.
    HelperContext scope = HelperProvider.getDefaultContext();
    initHelperContext(wsdlURL, scope);

    Description description = null;
    try {
      description = WSDLUtil.readWSDL(wsdlURL);
    } catch (Exception e1) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "Fail to Parse WSDL: " + wsdlURL.toString(),
          e1);
    }

    namespace = description.getTargetNamespace();
    // The namespace is also copied into the config, because the static getDispatcher reads it from
    // there.
    k3ConfigInfo.setNamespace(namespace);

    // Service and port are looked up by the names in the config, and the endpoint found is cached
    // for getOperation.
    org.ow2.easywsdl.wsdl.api.Service service =
        WSDLUtil.getService(k3ConfigInfo.getServiceName(), description);
    Endpoint endpoint = service.getEndpoint(k3ConfigInfo.getPortName());

    endpointMap.put(wsdlURL, endpoint);
    // checkInit tests only for an entry in scopeMap, so this put comes last and a failed read is
    // tried again on the next call.
    scopeMap.put(wsdlURL, scope);
  }

  private URL getWsdlURL(String ip, int port) throws ESBException {
    URL wsdlURL = null;
    try {
      // The scheme is always http; ip and port come from the adapter and the path from the config.
      wsdlURL = new URL("http", ip, port, k3ConfigInfo.getWsdlRelativePath());
    } catch (MalformedURLException e) {
      throw new ESBException(ExceptionCode.K3ADAPTER,
          "Fail to Read WSDL:" + k3ConfigInfo.getWsdlRelativePath(), e);
    }
    return wsdlURL;
  }

  private void initHelperContext(final URL wsdlURL, HelperContext scope) throws ESBException {
    try {
      // Any schema loading failure is wrapped as a WSDL parse error for this URL.
      SchemaLoader.initHelpContextByWsdlURL(wsdlURL, scope);
    } catch (Exception e) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "Fail to Parse WSDL: " + wsdlURL.toString(), e);
    }
  }

  private void persistentInfo(K3AdapterInfo k3AdapterInfo, File file) throws ESBException {
    try {
      // Marshals the whole adapter info over the file, replacing any earlier content.
      JAXBUtil.marshToXmlBinding(K3AdapterInfo.class, k3AdapterInfo, file);
    } catch (JAXBException e) {
      throw new ESBException(ExceptionCode.K3ADAPTER, "持久化适配器配置文件错误", e);
    }
    return;
  }

  private void addCacheOfAdapterInfo(K3AdapterInfo adapterInfo) {
    // Both maps receive the same object, and an existing entry for the id is replaced.
    adapterId2InfoMap.put(adapterInfo.getId(), adapterInfo);
    Map<String, K3AdapterInfo> k3AdapterInfoMap =
        categoryId2AdapterInfosMap.get(adapterInfo.getCategoryPath());
    if (k3AdapterInfoMap == null) {
      k3AdapterInfoMap = new HashMap<String, K3AdapterInfo>();
      categoryId2AdapterInfosMap.put(adapterInfo.getCategoryPath(), k3AdapterInfoMap);
    }
    k3AdapterInfoMap.put(adapterInfo.getId(), adapterInfo);
  }

  private void removeCacheOfAdapterInfo(String adapterId) {
    // The cached info supplies the category path needed to find the inner map; an id not in the
    // cache leaves both maps unchanged.
    K3AdapterInfo adapterInfo = adapterId2InfoMap.get(adapterId);
    if (adapterInfo != null) {
      Map<String, K3AdapterInfo> k3AdapterInfoMap =
          categoryId2AdapterInfosMap.get(adapterInfo.getCategoryPath());
      if (k3AdapterInfoMap != null) {
        k3AdapterInfoMap.remove(adapterId);
      }
    }
    adapterId2InfoMap.remove(adapterId);
  }

  private void checkNullHost(K3AdapterInfo adapterInfo) throws ESBException {
    // A null or empty ip, or a negative port, is rejected; port 0 passes this check.
    if (StringUtil.isNullOrEmpty(adapterInfo.getIp()) || adapterInfo.getPort() < 0) {
      throw new ESBException(ExceptionCode.K3ADAPTER,
          "服务器主机配置信息无效,ip = " + adapterInfo.getIp() + " port = " + adapterInfo.getPort());
    }
  }

  private void checkNullAccount(K3AdapterInfo adapterInfo) throws ESBException {
    // Builds on the host check, so account validation also rejects an invalid host.
    checkNullHost(adapterInfo);
    if (StringUtil.isNullOrEmpty(adapterInfo.getAccountId())) {
      throw new ESBException(ExceptionCode.K3ADAPTER,
          "服务器帐套配置信息无效,account = " + adapterInfo.getAccountId());
    }
  }

  private void checkNullAccountVersion(K3AdapterInfo adapterInfo) throws ESBException {
    // Builds on the account check, so all three of host, account and version are validated.
    checkNullAccount(adapterInfo);
    if (StringUtil.isNullOrEmpty(adapterInfo.getAccountVersion())) {
      throw new ESBException(ExceptionCode.K3ADAPTER,
          "服务器帐套版本配置信息无效,accountVersion = " + adapterInfo.getAccountVersion());
    }
  }

  private Object getLock(K3AdapterInfo adapterInfo) {
    // The class monitor ensures two threads never create different lock objects for the same
    // account key, so every caller for that key gets the same object.
    synchronized (K3WSManager.class) {
      // 对调用服务的调用加锁
      String accountKey = getAccountKey(adapterInfo);
      Object lock = locks.get(accountKey);
      if (lock == null) {
        lock = new Object();
        locks.put(accountKey, lock);
      }
      return lock;
    }
  }

  public static void auth() throws Exception {
    SOAPMessage msg = null;
    InputStream is = null;
    // The auth URL comes from the system property com.fensalor.esb.k3cloud.auth.url, with a
    // default used when the property is unset.
    URL wsdlURL = new URL(System.getProperty("com.fensalor.esb.k3cloud.auth.url",
        "http://192.168.10.21/k3service/api/soap12?includeAllTypes=1"));

    // A new dispatcher is built on each auth call; it is not cached.
    DispatchImpl<SOAPMessage> dispatcher = getDispatcher(wsdlURL, "Auth");
    is = K3WSManager.class.getResourceAsStream("authRequest.xml");
    try {
      // The request is parsed as a SOAP 1.2 message, and the stream is closed in finally whether
      // or not the call succeeds.
      MessageFactory factory = MessageFactory.newInstance("SOAP 1.2 Protocol");
      msg = factory.createMessage(null, is);
      SOAPMessage soapResp = dispatcher.invoke(msg);
      System.out.println(soapResp.toString());
    } catch (Exception e) {
      throw e;
    } finally {
      if (is != null) {
        is.close();
      }
    }
  }

  /**
   * Builds an uncached dispatcher with fixed service and port local names and the namespace from
   * the config, adding the WS-Addressing feature and the shared session handler for this URL.
   */
  private static DispatchImpl<SOAPMessage> getDispatcher(URL wsdlURL, String operation) {

    QName serviceName = new QName(k3ConfigInfo.getNamespace(), "SyncReply");
    QName portName = new QName(k3ConfigInfo.getNamespace(), "WSHttpBinding_ISyncReply");

    Service service = Service.create(wsdlURL, serviceName);

    DispatchImpl<SOAPMessage> dispatcher = (DispatchImpl<SOAPMessage>) service.createDispatch(
        portName, SOAPMessage.class, Service.Mode.MESSAGE);
    dispatcher.getRequestContext().put(BindingProvider.SOAPACTION_USE_PROPERTY, true);
    dispatcher.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
        wsdlURL.toString());
    dispatcher.getRequestContext().put(BindingProvider.SOAPACTION_URI_PROPERTY, operation);

    EndpointImpl endpointImpl = (EndpointImpl) dispatcher.getClient().getEndpoint();
    addAddressingFeature(endpointImpl);
    addSessionLogicalHandler(dispatcher, wsdlURL);

    return dispatcher;
  }

  private static void addAddressingFeature(EndpointImpl endpointImpl) {
    // The active feature list is created if absent, so the add below has a list to append to.
    if (endpointImpl.getActiveFeatures() == null) {
      List<AbstractFeature> feature = new ArrayList<AbstractFeature>();
      endpointImpl.initializeActiveFeatures(feature);
    }
    endpointImpl.getActiveFeatures().add(new WSAddressingFeature());
  }

}
