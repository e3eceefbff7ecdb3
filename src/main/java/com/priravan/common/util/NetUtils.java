/*
 * Finds network addresses: the server address behind an Apache HttpClient response entity, read
 * through private fields by reflection, and the first non-loopback address of this device.
 */
package com.priravan.common.util;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.conn.BasicManagedEntity;
import org.apache.http.impl.SocketHttpClientConnection;
import org.apache.http.impl.conn.AbstractClientConnAdapter;

/**
 * 网络工具函数。
 */
public class NetUtils {

	/**
	 * 获取服务器IP
	 * 
	 * @param oEntity
	 * @return
	 */
	public static InetAddress extractServerAddr(final HttpEntity oEntity) {
		InetAddress oServer = null;

		if (oEntity != null) {

			try {
				// Walks from entity to managed connection to wrapped connection to socket; a
				// missing field or another entity type is swallowed by the catch, leaving null.
				Field fConn = BasicManagedEntity.class.getDeclaredField("managedConn");
				fConn.setAccessible(true);
				Object oConn = fConn.get(oEntity);
				Field fWrapped = AbstractClientConnAdapter.class
						.getDeclaredField("wrappedConnection");
				fWrapped.setAccessible(true);
				Object oWrapped = fWrapped.get(oConn);
				Field fSocket = SocketHttpClientConnection.class.getDeclaredField("socket");
				fSocket.setAccessible(true);
				Socket oSocket = (Socket) fSocket.get(oWrapped);
				oServer = oSocket.getInetAddress();

			} catch (Exception e) {
			}
		}

		return oServer;
	}

	/**
	 * 获取手机本地地址
	 * 
	 * @return
	 */
	public static InetAddress getLocalAddress() {
		try {
			// 获取所有网络接口
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// Returns the first non-loopback address in interface order, which may be IPv4 or
			// IPv6, or null when there is none or enumeration fails.
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				// 获取网络接口下的ip
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress;
					}
				}
			}
		} catch (SocketException ex) {
			LogUtils.e(ex);
		}
		return null;
	}
}
