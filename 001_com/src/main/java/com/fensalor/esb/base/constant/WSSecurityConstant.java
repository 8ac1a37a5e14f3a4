/*
 * Gathers string constants for web-service security: configuration property names for actions,
 * users, encryption, decryption, signatures, SAML and timestamps. Value constants follow, used to
 * build certificate-configuration names, file postfixes and service naming, plus an enum of
 * invocation states. Some value constants are built by joining others with an underscore.
 */
package com.fensalor.esb.base.constant;

/**
 * Common constants used in WebService Security
 */
public class WSSecurityConstant {
    // Configuration property names
    public static final String ACTION = "action";
    public static final String USER = "user";
    public static final String PASSWORD_TYPE = "passwordType";
    public static final String PW_CALLBACK_CLASS = "passwordCallbackClass";

    /**
     * Encryption settings; the two Embedded entries use a capitalised literal, unlike the other
     * property names, so copy them exactly.
     */
    public static final String ENCRYPTION_USER = "encryptionUser";
    public static final String ENC_PROP_FILE = "encryptionPropFile";
    public static final String ENC_KEY_ID = "encryptionKeyIdentifier";
    public static final String ENC_KEY_NAME = "EmbeddedKeyName";
    public static final String ENC_CALLBACK_REF = "EmbeddedKeyCallbackRef";
    public static final String ENC_SYM_ALGO = "encryptionSymAlgorithm";
    public static final String ENC_KEY_TRANSPORT = "encryptionKeyTransportAlgorithm";
    public static final String ENC_SYM_ENC_KEY = "encryptSymmetricEncryptionKey";
    /**
     * Decryption has a property file name of its own, apart from the encryption one.
     */
    public static final String DEC_PROP_FILE = "decryptionPropFile";
    public static final String ENCRYPTION_PARTS = "encryptionParts";

    public static final String SIGNATURE_USER = "signatureUser";
    public static final String USE_SINGLE_CERTIFICATE = "useSingleCertificate";
    public static final String SIG_DIGEST_ALGO = "signatureDigestAlgorithm";
    public static final String SIG_ALGO = "signatureAlgorithm";
    public static final String SIG_PROP_FILE = "signaturePropFile";
    public static final String SIG_KEY_ID = "signatureKeyIdentifier";
    public static final String SIGNATURE_PARTS = "signatureParts";
    
    
    public static final String SAML_PROP_FILE = "samlPropFile";
    		
    /**
     * Timestamp settings: time to live and millisecond precision.
     */
    public static final String TTL_TIMESTAMP = "timeToLive";
    public static final String TIMESTAMP_PRECISION = "precisionInMilliseconds";
    
    // Value constants

    public static final String CERTIFICATE_CONFIG_DIR = "certconfig";
    /**
     * Config type and keystore type names, combined below into four keys.
     */
    public static final String CERTIFICATE_CONFIG_TYPE_SERVER = "server";
    public static final String CERTIFICATE_CONFIG_TYPE_CLIENT = "client";
    public static final String KEYSTORE_TYPE_DEFAULT = "keystore";
    public static final String KEYSTORE_TYPE_TRUSTLIST = "trustlist";
    /**
     * Joined as type, underscore, store kind, e.g. server and trustlist give server_trustlist; all
     * parts are final literals, so each result is a compile-time constant inlined by callers.
     */
    public static final String CERTIFICATE_CONFIG_TYPE_SERVER_TRUSTLIST = CERTIFICATE_CONFIG_TYPE_SERVER + "_" + KEYSTORE_TYPE_TRUSTLIST;
    public static final String CERTIFICATE_CONFIG_TYPE_SERVER_KEYSTORE = CERTIFICATE_CONFIG_TYPE_SERVER + "_" + KEYSTORE_TYPE_DEFAULT;
    public static final String CERTIFICATE_CONFIG_TYPE_CLIENT_TRUSTLIST = CERTIFICATE_CONFIG_TYPE_CLIENT + "_" + KEYSTORE_TYPE_TRUSTLIST;
    public static final String CERTIFICATE_CONFIG_TYPE_CLIENT_KEYSTORE = CERTIFICATE_CONFIG_TYPE_CLIENT + "_" + KEYSTORE_TYPE_DEFAULT;

    /**
     * Name suffixes; four begin with an underscore and one is the .properties file extension.
     */
    public static final String POSTFIX_ENCRYPT = "_Encrypt";
    public static final String POSTFIX_SIGN = "_Sign";
    public static final String POSTFIX_DECRYPT = "_Decrypt";
    public static final String POSTFIX_SIGNVERF = "_SignVerf";
    public static final String POSTFIX_PROPERTY_FILE = ".properties";

    /**
     * Service naming values: a namespace URI, a prefix, a default parameter package and SOAP
     * port-type labels.
     */
    public static final String SERVICE_FENSALOR_URI = "http://jws.fensalor.com/";
    public static final String SERVICE_VERSION = "version";
    public static final String SERVICE_PREFIX = "apusicws";
    public static final String DEFAULT_PARAMETER_PACKAGE_NAME = "com.fensalor.parameters";
    public static final String SOAP_11_PORT_TYPE = "SOAP1.1";
    public static final String SOAP_12_PORT_TYPE = "SOAP1.2";
    public static final String DEFAULT = "default";
    
    // 调用状态
	public enum InvokeState {
		/**
		 * Declaration order sets each state's ordinal, so adding or reordering states changes
		 * ordinal() and values() results.
		 */
		ALL, INVOKE_ENDED, ALL_EXCEPTION, CONNECT_SERVER_EXCEPTION, SERVER_HANDLE_EXCEPTION, CLIENT_INVOKE_EXCEPTION
	}
	
}
