package com.fensalor.esb.base;

import com.fensalor.esb.base.communication.file.FileMappingListener;
import com.fensalor.esb.base.communication.file.FileMuxProtocolHandler;
import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.license.LicenseHelper;
import com.fensalor.esb.base.license.model.LicenseInfo;
import com.fensalor.esb.base.product.ClusterRole;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;
import com.fensalor.net.Muxer;
import com.fensalor.server.Config;
import com.fensalor.service.Service;
import com.fensalor.service.ServiceIgnoredException;

import commonj.sdo.impl.HelperProvider;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ESBBaseService extends Service implements ESBBaseServiceMBean {

	private static final Logger logger = Logger.getLogger(ESBBaseService.class.getName());
    public static ESBBaseService INSTANCE;

	private Map<Serializable, FileMappingListener<?, ?>> listeners = new HashMap<Serializable, FileMappingListener<?, ?>>();

	public ESBBaseService() {
		super("ESBBaseService");
        INSTANCE = this;
	}

	@Override
	protected void startService() throws Exception {
		CommSocketServerManager.start();
		if (Identify.INSTANCE.getClusterRole() == ClusterRole.LB) {
			// do nothing
		}else {
			HelperProvider.getDefaultContext();
			Muxer.getMuxer().registerProtocolHandler("ESB_FILE", new FileMuxProtocolHandler());
		}
	}
	
	public <T> T getMBeanService(ObjectName objectName, Class<T> clz) {
		try {
			MBeanServer server = Config.getMBeanServer();
			return MBeanServerInvocationHandler.newProxyInstance(server, objectName, clz, false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

    protected void stopService() throws Exception {
    	CommSocketServerManager.stop();
    }

	public File getFileUploadFolder(Serializable type, Serializable subType) {
		FileMappingListener<Object, Object> istener = 
				(FileMappingListener<Object, Object>) listeners.get(type);
		return istener.getFileUploadFolder(type, subType);
	}
	
	public File[] listDownLoadFiles(Serializable type, Serializable subType) {
		FileMappingListener<Object, Object> listener = 
				(FileMappingListener<Object, Object>) listeners.get(type);
		return listener.listDownLoadFiles(type, subType);
	}
	
	public void registerFileMappingListener(Serializable type,
			FileMappingListener<?, ?> listener) {
		listeners.put(type, listener);
	}

	@Override
	protected void initService() throws Exception {
		if (Identify.INSTANCE.getClusterRole() == ClusterRole.LB) {
			// do nothing;
		}else {
			int lic_version = 0;
			String lic_sn = null;
			String lic_cdkey = null;
			String lic_prodname = null;
			String lic_edition = null;
			String lic_editionAlias = null;
			String lic_prodversion = null;
			String lic_licensee= null;
			int lic_address = 0;
			int lic_connections = 0;
			long lic_datefrom = 0L;
			int lic_durationDays = 0;
			int lic_licenses = 0;
			int lic_granted= 0x7F000001;
			// license file name, packed into two longs
			byte[] lic_name = new byte[16];
			byte[] share_lic_name = new byte[16];
			long _xx = 7105912L, _yy = 3343205216377071980L;
			for (int _i = 8; _i > 0; --_i) {
				lic_name[16-_i] = (byte)_xx;
				lic_name[8-_i] = (byte)_yy;
				_xx >>= 8;
				_yy >>= 8;
			}
			try {
				File lic_file = new File(Config.getFensalorHome(), new String(lic_name, 0, 0, 11));
				DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
				DocumentBuilder builder=dbf.newDocumentBuilder();
				Document doc=builder.parse(lic_file);
				Element root=doc.getDocumentElement();
				String signature = root.getAttribute("signature");
				byte[] lic_input = null;
				Class base64Class = null;
				try{
					base64Class = Class.forName("com.fensalor.util.Base64");
				}catch (Throwable t){
					base64Class = Class.forName("com.fensalor.license.util.Base64");
				}
				Method decodeBase64Method = base64Class.getMethod("decodeBase64", byte[].class);
				lic_input = (byte[])decodeBase64Method.invoke(null, signature.getBytes("UTF-8"));
				/*
				 * 公钥格式 => 
				 * nlen(2字节)，elen(2字节)，n(nlen字节)，e(elen字节)
				 */
				byte[] _key = { 0x00, 0x00, 0x00, 0x00 }; // public key placeholder
				int _nlen = ((_key[0]&0xff) << 8) | (_key[1]&0xff), _elen = ((_key[2]&0xff) << 8) | (_key[3]&0xff);
				byte[] _nbytes = new byte[_nlen], _ebytes = new byte[_elen];
				System.arraycopy(_key, 4, _nbytes, 0, _nlen);
				System.arraycopy(_key, 4+_nlen, _ebytes, 0, _elen);
				BigInteger _x, _y;
				BigInteger _n = new BigInteger(1, _nbytes); //::注入公钥
				BigInteger _e = new BigInteger(1, _ebytes);
				int _keySize = (_n.bitLength() + 7)/8;
				int _inputBlockSize = _keySize; //::_inputBlockSize = _nbits/8
				int _outputBlockSize = _keySize - 1; //::_outputBlockSize = _inputBlockSize - 1
				int _outSize = ((lic_input.length + _inputBlockSize - 1) / _inputBlockSize) * _outputBlockSize;
				byte[] _output = new byte[_outSize];
				int _inputOffset = 0;
				int _outputOffset = 0;
				byte[] _block;
				while (_inputOffset < lic_input.length) {
					_block = new byte[_inputBlockSize];
					int _remainder = lic_input.length - _inputOffset;
					if (_remainder > _inputBlockSize) {
						System.arraycopy(lic_input, _inputOffset, _block, 0, _inputBlockSize);
					}else{
						System.arraycopy(lic_input, _inputOffset, _block, 0, _remainder);
					}
					_x = new BigInteger(1, _block); //::_x为输入
					_y = _x.modPow(_e, _n);  //::_y为输出，算法为：y = X^e mod n （y必须要大于0、且不能超过n）
					_block = _y.toByteArray();
					if (_block.length <= _outputBlockSize) {
						System.arraycopy(_block, 0, _output, (_outputOffset + _outputBlockSize - _block.length), _block.length);
					}else{
						System.arraycopy(_block, (_block.length - _outputBlockSize), _output, _outputOffset, _outputBlockSize);
					}
					_inputOffset += _inputBlockSize;
					_outputOffset += _outputBlockSize;
				}
				/*
				 * 自定义数据格式 => 
				 * len(2字节)，off(2字节)；
				 * 每个数据字节后跟2字节的lnk，指向下一个数据字节所在的位置；
				 */
				int lic_len = ((_output[0]&0xff) << 8) | (_output[1]&0xff), lic_off = ((_output[2]&0xff) << 8) | (_output[3]&0xff);
				byte[] lic_data = new byte[lic_len];
				for (int _i = 0; _i < lic_len; ++_i) { //::随机取出数据
					lic_data[_i] = _output[lic_off];
					lic_off = ((_output[lic_off+1]&0xff) << 8) | (_output[lic_off+2]&0xff);
				}
				ByteArrayInputStream _bis = new ByteArrayInputStream(lic_data);
				DataInputStream _in = new DataInputStream(_bis);
				lic_version = _in.readShort();
				lic_sn = _in.readUTF();
				lic_cdkey = _in.readUTF();
				lic_prodname = _in.readUTF();
				if (lic_version >= 4) {
					lic_edition = _in.readUTF();
					lic_editionAlias = _in.readUTF();
					lic_prodversion = _in.readUTF();
					lic_licensee = _in.readUTF();
					lic_address = _in.readInt();
					lic_connections = _in.readInt();
					lic_datefrom = _in.readLong();
					lic_durationDays = _in.readInt();
					lic_licenses = _in.readInt();
				}else if (lic_version == 3) {
					lic_licenses = _in.readInt();
					lic_connections = _in.readInt();
					lic_datefrom = _in.readLong();
					lic_durationDays = _in.readInt();
					lic_address = _in.readInt();
					if (_in.available() != 0)
						lic_licensee = _in.readUTF();
				}else {
					String _cpus = _in.readUTF();
					if (_cpus.endsWith("CPU"))
						lic_licenses = Integer.parseInt(_cpus.substring(0, (_cpus.length()-3)));
					else
						lic_licenses = Integer.parseInt(_cpus);
					lic_datefrom = _in.readLong();
					lic_address = _in.readInt();
					if(lic_address == -1){
						lic_connections = 5;
						lic_durationDays = 15;
					}else{
						lic_connections = 0;
						lic_durationDays = 0;
					}
				}
				//::至此，已经把license数据完全载入，接下来就可以处理license数据，但不要理licensee字段；
				lic_granted = lic_address;
				if(lic_version >= 2) {
					String _ipString = ((lic_address >>> 24)&0xff) + "." + ((lic_address >>> 16)&0xff) + "." + ((lic_address >>> 8)&0xff) + "." + ((lic_address >>> 0)&0xff);
					InetAddress _addr = InetAddress.getByName(_ipString);
					ServerSocket _ss = new ServerSocket(0, 1, _addr);
					_ss.close();
					lic_granted = 0;////::本机地址绑定成功，是合法的地址
				}
			} catch (Throwable _ex) {
				if (lic_address == -1) { //::地址为-1时按试用license判定
					long _timediff = System.currentTimeMillis() - lic_datefrom;
					if (_timediff >= 0 && _timediff < (lic_durationDays * 86400L * 1000L)) {
						lic_granted = 0;
					}else if (lic_connections > 0 && lic_connections < 6) { //::过期后连接数在1到5之间仍然允许
						lic_granted = 0;
					}else {
						lic_granted = 0x7F000002;
					}
				}
			}
			if (lic_granted != 0 || lic_prodname == null || !"Fensalor Enterprise Service Bus".equals(lic_prodname) || !"".equals(lic_edition)) {
				throw new ServiceIgnoredException();
			}
			try {
				checkLicense();
			} catch (ESBException e) {
				if (e.getCode() != ExceptionCode.LICENSE_CONFLICT) {
					throw e;
				}
				System.err.println(e.getOriginalMessage());
				System.exit(0);
			}
		}
		super.initService();
		trick();
	}
	
	private void trick() {
		try {
			Class<?> clz = Class.forName("com.fensalor.esb.base.usermanager.model.ESBInnerUserToken");
			Field field = clz.getDeclaredField("INSTANCE");
			Object obj = field.get(null);
			Field sf = clz.getDeclaredField("sessionId");
			sf.setAccessible(true);
			sf.set(obj, "InnerLogin");
			sf.setAccessible(false);
		} catch (Exception e) {
		}
	}
	
	private void checkLicense() throws ESBException {
		MBeanServer server = Config.getMBeanServer();
		LicenseInfo licenseInfo = LicenseHelper.getLicenseInfoFromMBean(server);
		LicenseHelper.checkLicenseWithIdentify(licenseInfo, Identify.INSTANCE);
	}

    private String bindAddress;

	@Override
	public String getBindAddress() {
        if (StringUtil.isNullOrEmpty(bindAddress)) {
            bindAddress = Muxer.getMuxer().getHost();
			logger.warning("未配置绑定'服务地址'，将使用默认地址[" + bindAddress + "]");
        }
		return bindAddress;
	}

	@Override
	public void setBindAddress(String bindAddress) {
		String oldBindAddress = this.bindAddress;
		this.bindAddress = bindAddress;
		sendAttributeChangeNotification("Address", "java.lang.String", oldBindAddress, bindAddress);
	}
}
