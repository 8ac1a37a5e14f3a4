/*
 * Static helpers for web service resources. SOAP 1.1 and 1.2 message factories are built once when
 * the class loads, and the configuration manager is looked up on each call. A WSDL URL is loaded
 * into a SchemaInfo, which holds a main file plus reference files. From that the class builds an
 * MD5 digest, a WSDLInfo or its XML form, and deletes the loaded files when done. The update path
 * fetches the stored state, hashes the current WSDL and, if the digest differs for a registered
 * service, sends an UpdateWSDLEvent to the SR router before saving the new digest.
 */
package com.fensalor.esb.base.resource.ws;

import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.SRManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.exception.UpdateWebServiceException;
import com.fensalor.esb.base.exception.WebServicePersistentException;
import com.fensalor.esb.base.resource.ws.model.WSAdapterInfo;
import com.fensalor.esb.base.resource.ws.model.WSAgentInfo;
import com.fensalor.esb.base.resource.ws.model.WSCommInfo;
import com.fensalor.esb.base.resource.ws.model.WSDBInfo;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;
import com.fensalor.esb.base.resource.ws.model.WSProcessInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.resource.ws.model.WebServiceType;
import com.fensalor.esb.base.sr.event.service.UpdateWSDLEvent;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.base.util.xml.schema.SchemaInfo;
import com.fensalor.esb.base.util.xml.schema.SchemaLoader;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;

public class WSHelper {

    private static final Logger logger=Logger.getLogger(WSHelper.class.getName());

    /**
     * Keyed by the exact protocol strings passed to MessageFactory.newInstance; entries are only
     * written in the static block below.
     */
    private static Map<String, MessageFactory> factories = new HashMap<String, MessageFactory>(2);

    static{
        try {
            factories.put("SOAP 1.1 Protocol", MessageFactory.newInstance("SOAP 1.1 Protocol"));
            factories.put("SOAP 1.2 Protocol", MessageFactory.newInstance("SOAP 1.2 Protocol"));
        } catch (SOAPException e) {
            // If either factory cannot be created, the class fails to initialize and none of these
            // helpers can be used.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps any failure in the lookup chain in an unchecked ESBRuntimeException with CONF_WS, so
     * callers need no checked exception handling.
     */
    public static IWSConfigManager getWSConfigManager(){
        IWSConfigManager iwsManager = null;
        try {
            iwsManager = InterfaceManager.getDefault()
                    .getConfigurationServer()
                    .getWSConfigManager();
        } catch (Exception e) {
            throw new ESBRuntimeException(ExceptionCode.CONF_WS, "Fail to get wsConfigManager interface:", e);
        }
        return iwsManager;
    }

    /**
     * Only "SOAP 1.1 Protocol" and "SOAP 1.2 Protocol" match; any other string, including a
     * differently cased one, yields null.
     */
    public static MessageFactory getMessageFactory(String soapVersion) {
        return factories.get(soapVersion);
    }

    /**
     * A null argument or an unlisted subtype matches no instanceof test and gives null.
     */
    public static WebServiceType parseWSType(WSCommInfo wsInfo){
        WebServiceType wsType;
        if (wsInfo instanceof WSProcessInfo) {
            wsType = WebServiceType.PROCESS;
        } else if (wsInfo instanceof WSAdapterInfo) {
            wsType = WebServiceType.ADAPTER;
        }else if( wsInfo instanceof WSAgentInfo ){
                    wsType = WebServiceType.AGENT;
        }else if( wsInfo instanceof WSDBInfo ){
                wsType = WebServiceType.DB;
        }else{
            wsType = null;
        }
        return wsType;
    }

    public static String convertToLBUrl(String url, String ip, int port){
        String newUrlStr ;
        // Null or empty input is returned as is, not turned into null.
        if (StringUtil.isNullOrEmpty(url)) {
            return url;
        }

        try {
            URL originalUrl = new URL(url);

            URL newUrl = new URL(originalUrl.getProtocol(), ip, port,
                    originalUrl.getFile());
            newUrlStr = newUrl.toExternalForm();
        } catch (MalformedURLException e) {
            logger.error("wsdl url error:" + url, e);
            // A malformed URL is logged and mapped to null instead of thrown.
            return null;
        }

        return newUrlStr;
    }

    /**
     * The current digest is computed first, so an unreachable WSDL throws before anything is
     * stored.
     */
    public static void updateWSDL2SRAnd2StateInfo(String id, String wsdlUrl) throws ESBException, WebServicePersistentException, IOException{
        IWSConfigManager configManager = WSHelper.getWSConfigManager();
        WSStateInfo stateInfo = configManager.getWSStateInfo(id);
        byte[] currentWsdlMD5Code = WSHelper.getWsdlMD5CodeByUrl(wsdlUrl);
        // With no stored digest, as on the first call, no SR event is sent and the current digest
        // is just recorded.
        if ( stateInfo.getWsdlMD5Code()!=null
            && stateInfo.getWsdlMD5Code().length!=0) {
            WSCommInfo commInfo = configManager.getInfo(id);
            updateWSDL2SRHanlder(commInfo, currentWsdlMD5Code, wsdlUrl, stateInfo);
        }

        // update The basic information of web service
        configManager.updateWSDLMD5Code(id, currentWsdlMD5Code);
    }

    /**
     * Compare the MD5 code of wsdl's content when the wsdl url changes and register the state is
     *  <strong>registered</strong> or <strong>registering</strong>
     * If the MD5 code of old wsdl(the content that stored in db) is not the same with current wsdl,
     * send an update event to SR and then update wsdl infomation in SR
     * @param wsInfo web service information object
     * @param currentWsdlMD5Code  current wsdl information  MD5 code
     * @param currentUrl current wsdl url
     * @param wsStateInfo wsStateInfo object
     * @throws com.fensalor.esb.base.exception.WebServicePersistentException failed to update wsdl in SR
     * @throws com.fensalor.esb.base.exception.ESBException failed to update wsdl in SR
     */
    public static void updateWSDL2SRHanlder(WSCommInfo wsInfo, byte[] currentWsdlMD5Code,
                                            String currentUrl, WSStateInfo wsStateInfo)
            throws WebServicePersistentException, ESBException, IOException {
        WSStateInfo.RegisterState registerStatus = wsStateInfo.getRegisterState();
        byte[] originalWsdlMD5Code = wsStateInfo.getWsdlMD5Code();

        // if web service isn't register to SR or the md5Code of wsdl is same , do nothing
        if ( WSStateInfo.RegisterState.UNREGISTER == registerStatus
             || Arrays.equals(originalWsdlMD5Code, currentWsdlMD5Code) ) {
            return;
        }

        String routerNameOfSR = SRManager.getSRManager().getSRCommonManager().getSRRouteName();
        SchemaInfo schemaInfo = getSchemaInfo(currentUrl);
        try {
            WSDLInfo wsdlInfo = constructWSDLInfo(schemaInfo);
            UpdateWSDLEvent event = new UpdateWSDLEvent();
            event.setWsId(wsInfo.getId());
            event.setWsdlInfo(wsdlInfo);
            event.setServiceName(wsInfo.getServiceName());
            EventManager.sendEvent(routerNameOfSR, event);
        } catch (SRException e) {
            logger.error("Execute update web service task occurs error while Send " +
                    "update web service event.", e);
        } finally {
            // Removes the files loaded for the schema whether or not the event was sent.
            schemaInfo.deleteFile();
        }
    }

    /**
     * Returns "" when SchemaLoader yields null; any failure, from a bad URL to marshalling,
     * becomes UpdateWebServiceException.
     */
    public static String getAdapterUpdateServiceWsdl(String originalUrl) throws UpdateWebServiceException {
        URL url = null;
        String wsdl = "";
        SchemaInfo schemaInfo = null;
        try {
            url = new URL(originalUrl);
            schemaInfo = SchemaLoader.load(url);
            WSDLInfo wsdlInfo = new WSDLInfo();
            if ( schemaInfo !=null ) {
                File mainFile = schemaInfo.getMainFile();
                wsdlInfo.setFileName(mainFile.getName());
                wsdlInfo.setContent(FileUtil.readFileToByteArray(mainFile));
                Map<String,byte[]> refFiles = new HashMap<String, byte[]>();
                // Reference files are keyed by bare file name, so a later file with the same name
                // replaces an earlier one.
                for ( File file : schemaInfo.getReferenceFiles() ) {
                    refFiles.put(file.getName(), FileUtil.readFileToByteArray(file));
                }
                wsdlInfo.setReferenceFiles(refFiles);
                wsdl = JAXBUtil.marshToXmlBinding(WSDLInfo.class, wsdlInfo);
            }
        } catch (Exception e) {
            throw new UpdateWebServiceException("Get adapter service update wsdl content failed.", e);
        } finally {
            if ( schemaInfo !=null ) {
                schemaInfo.deleteFile();
            }
        }

        return wsdl;
    }

    public static String getAgentUpdateServiceWsdl(WSDLInfo wsdlInfo) throws UpdateWebServiceException {
        try {
            String wsdl = JAXBUtil.marshToXmlBinding(WSDLInfo.class, wsdlInfo);
            return wsdl;
        } catch (JAXBException e) {
            throw new UpdateWebServiceException("Get agent service update wsdl content failed.", e);
        }
    }

    /**
     * Null in gives null out.
     */
    public static WSDLInfo constructWSDLInfo(SchemaInfo schemaInfo){
        if (schemaInfo == null) {
            return null;
        }

        WSDLInfo wsdlInfo = new WSDLInfo();
        wsdlInfo.setFileName(schemaInfo.getMainFile().getName());
        try {
            wsdlInfo.setContent(FileUtil.readFileToByteArray(schemaInfo.getMainFile()));
            if ( schemaInfo !=null ) {
                List<File> referenceFiles = schemaInfo.getReferenceFiles();
                Map<String, byte[]> wsdlReferenceFilesMap = new HashMap<String, byte[]>();
                for (File file : referenceFiles ) {
                    wsdlReferenceFilesMap.put(file.getName(), FileUtil.readFileToByteArray(file));
                }
                wsdlInfo.setReferenceFiles(wsdlReferenceFilesMap);
            }
        } catch (IOException e) {
            logger.error("",e);
        }

        return wsdlInfo;
    }

    /**
     * The digest is fed the main file, then each reference file in list order. The same files in
     * another order therefore give a different code.
     */
    public static byte[] getWsdlMD5CodeBySchemaInfo(SchemaInfo schemaInfo) throws ESBException{
        MessageDigest md5A = null;
        byte[] md5Code=null;

        try {
            md5A = MessageDigest.getInstance("MD5");
            byte[] wsdlContent = FileUtil.readFileToByteArray(schemaInfo.getMainFile());
            md5A.update(wsdlContent);
            List<File> files = schemaInfo.getReferenceFiles();
            for (File file : files ) {
                byte[] refFileContent = FileUtil.readFileToByteArray(file);
                md5A.update(refFileContent);
            }
            md5Code = md5A.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new ESBRuntimeException(ExceptionCode.RUNTIME_WS, "Deploy web service failed while " +
                    "get wsdl MD5 code by schemaInfo.", e);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.RUNTIME_WS, "Deploy web service failed while get " +
                    "wsdl MD5 code by schemaInfo.", e);
        }


        return md5Code;
    }

    /**
     * Null or empty input is logged and returns null rather than throwing; any failure while
     * loading becomes an unchecked ESBRuntimeException.
     */
    public static SchemaInfo getSchemaInfo(String originalWsdl) throws ESBRuntimeException{
        if ( StringUtil.isNullOrEmpty(originalWsdl)) {
            logger.error("Get Schema information error,original-wsdl is null");
            return null;
        }

        URL url = null;
        SchemaInfo schemaInfo=null;

        try {
            url = new URL(originalWsdl);
            schemaInfo = SchemaLoader.load(url);
        } catch (Exception e) {
            throw new ESBRuntimeException(ExceptionCode.RUNTIME_WS, "load schema from URL failed.", e);
        }

        return schemaInfo;
    }

    /**
     * Turns getSchemaInfo's null result into a checked ESBException, so callers always get either
     * a digest or an exception.
     */
    public static byte[] getWsdlMD5CodeByUrl(String originalWsdl) throws ESBRuntimeException, ESBException{

        SchemaInfo schemaInfo = getSchemaInfo(originalWsdl);
        if (schemaInfo == null) {
            throw new ESBException(ExceptionCode.RUNTIME_WS, "Get wsdl MD5 code failed, no schema " +
                    "loaded from: " + originalWsdl, (Throwable) null);
        }

        try{
            return getWsdlMD5CodeBySchemaInfo(schemaInfo);
        }finally {
            schemaInfo.deleteFile();
        }
    }

    /**
     * Deletes the whole parent directory of the file, not just the file. A null or missing file
     * does nothing, and delete errors are only logged.
     */
    public static void cleanWsdlFile(File file) {
        if( file != null && file.exists() ){
            File parentDir = file.getParentFile();
            try {
                FileUtil.deleteDirectory(parentDir);
            } catch (Exception e) {
                logger.error("deploy web service failed while clean wsdl file. ",e);
            }
        }
    }

}
