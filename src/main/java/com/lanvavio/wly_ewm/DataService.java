/*
 * Talks to a configured host over short-lived TCP connections to fetch a key and code list, and to
 * send check requests for scanned codes, returning the server's raw text reply. Each request
 * method opens a new socket, writes a slash-separated message, reads the reply until the server
 * closes, then closes the socket. decode chains getCheF with the conversion helpers: it turns each
 * input byte into its position in the server's code list, XORs that with the key character at the
 * same position, and rebuilds text from the results. The integer maps hold display labels keyed by
 * numeric codes.
 */
package com.lanvavio.wly_ewm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

public class DataService {
	private final static String HOST = System.getProperty("wly.server", "server.example");// 服务器地址
	private final static int PORT = 5704;// 端口号
	/**
	 * Shared by getCheF, checkEWM_GGM and checkWLM; each call replaces all three before using them
	 * and closes them at the end.
	 */
	private static Socket socket = null;
	private static DataInputStream in = null;
	private static DataOutputStream out = null;
	
	/**
	 * Anonymous HashMap subclasses filled by an instance initializer; a key with no entry, such as
	 * 37 here, returns null on lookup.
	 */
	@SuppressWarnings("serial")
	private static Map<Integer, String> nameMap = new HashMap<Integer, String>() {
		{
			put(1, "五粮液");
			put(2, "新品五粮液");
			put(3, "五粮春");
			put(4, "五粮液双瓶(051)");
			put(5, "老酒");
			put(6, "特供酒");
			put(7, "多棱五粮液(招待酒)");
			put(8, "豪华68");
			put(9, "经品68");
			put(10, "三防晶质豪华五粮液");
			put(11, "五粮液(特)");
			put(12, "五粮液1618(131)");
			put(13, "五粮液原度酒(72度)");
			put(14, "精品68");
			put(15, "45度五粮液");
			put(16, "五粮液1618");
			put(17, "五粮液12");
			put(18, "一帆风顺");
			put(19, "一马当先");
			put(20, "中国铁路专供(071)酒");
			put(21, "盛世68度");
			put(22, "酒王酒");
			put(23, "新品五粮春");
			put(24, "新68度五粮液");
			put(25, "五粮液股份公司1995专卖店酒");
			put(26, "新50度五粮春");
			put(27, "全国政协礼堂宴会专用透明装081");
			put(28, "45度五粮液（餐饮）");
			put(29, "45度五粮液（商超）");
			put(30, "锦上添花");
			put(31, "金淡雅五粮醇");
			put(32, "红淡雅五粮醇");
			put(33, "蓝淡雅五粮醇");
			put(34, "3D五粮醇");
			put(35, "豪华五粮液");
			put(36, "五粮醇禧庆装");
			put(40, "金榜题名");
			put(41, "鹏程万里");
			put(53, "五粮液(系列装)");
			put(99, "五粮液样品");
		}
	};
	@SuppressWarnings("serial")
	private static Map<Integer, String> contentMap = new HashMap<Integer, String>() {
		{
			put(0, "580 ml");
			put(1, "250 ml");
			put(2, "375 ml");
			put(3, "500 ml");
			put(4, "750 ml");
			put(5, "1500 ml");
			put(6, "50 ml");
			put(7, "225 ml");
			put(8, "1000 ml");
			put(9, "480 ml");
			put(10, "900 ml");
			put(11, "3000 ml");
			put(12, "618 ml");
		}
	};
	@SuppressWarnings("serial")
	private static Map<Integer, String> degreeMap = new HashMap<Integer, String>() {
		{
			put(1, "48 度");
			put(2, "42 度");
			put(3, "35 度");
			put(4, "55 度");
			put(5, "39 度");
			put(6, "45 度");
			put(7, "50 度");
			put(8, "52 度");
			put(9, "68 度");
			put(0, "56 度");
		}
	};
	@SuppressWarnings("serial")
	private static Map<Integer, String> guigeMap = new HashMap<Integer, String>() {
		{
			put(1, "6 瓶/箱");
			put(2, "12 瓶/箱");
			put(3, "24 瓶/箱");
			put(4, "4 瓶/箱");
			put(5, "20 瓶/箱");
			put(6, "30 瓶/箱");
			put(7, "5 瓶/箱");
			put(8, "2 瓶/箱");
		}
	};

	/**
	 * Several keys share one label, e.g. 27 and 0 both give the same line label, so the map cannot
	 * be inverted without losing keys.
	 */
	@SuppressWarnings("serial")
	private static Map<Integer, String> chanxianMap = new HashMap<Integer, String>() {
		{
			put(30, "11包B区第一条线");
			put(28, "11包B区第四条线");
			put(27, "11包B区第三条线");
			put(31, "11包B区第二条线");
			put(29, "11包B区第五条线");
			put(0, "11包B区第三条线");
			put(1, "11包B区第四条线");
			put(22, "11包C区第一条线");
			put(23, "11包C区第二条线");
			put(24, "11包C区第三条线");
			put(25, "11包C区第四条线");
			put(26, "11包C区第五条线");
			put(80, "五粮醇生产线");
			put(17, "11包A区1号线");
			put(18, "11包A区2号线");
			put(19, "11包A区3号线");
			put(20, "11包A区4号线");
			put(21, "11包A区5号线");
			put(16, "508车间11包D区1号线");
			put(15, "508车间11包D区2号线");
			put(14, "508车间11包D区3号线");
			put(13, "508车间11包D区4号线");
			put(11, "508车间11包D区6号线");
			put(12, "508车间11包D区5号线");
			put(10, "508车间11包D区7号线");
			put(9, "508车间11包D区8号线");
			put(8, "508车间11包D区9号线");
			put(7, "508车间11包D区10号线");
			put(5, "2包2号线");
			put(6, "2包1号线");
		}
	};
	/**
	 * 解码
	 * @param sb
	 * @param stype
	 * @return
	 */
	public static String decode(byte[] sb, String stype) {
		// Stays empty if any step throws, e.g. when the reply has no '$' so str[1] is out of
		// range, or when sb is longer than the key so ipw[i] is out of range.
		String cs = "";
		try {
			// The reply is expected as key text, a '$', then comma-separated integers.
			String reStr = getCheF(stype);
			String[] str = reStr.split("\\$");
			String pwd = str[0].trim();// 密码
			String pdata = str[1].trim();// 对照码
			String[] pdatas = pdata.split(",");// 对照码值
			// Turned into decimal char codes and parsed back, so ipw[i] is the code of the i-th
			// key character.
			pwd = stringToAscii(pwd);// 密码转换成ascill 码 
			String[] pwds = pwd.split(",");
			int[] ipw = new int[pwds.length];
			for (int j = 0; j < pwds.length; j++) {
				ipw[j] = Integer.parseInt(pwds[j]);// 读取密码，变为int

			}
			int[] ipds = new int[pdatas.length];
			for (int i = 0; i < pdatas.length; i++) {
				ipds[i] = Integer.parseInt(pdatas[i]);// 对照码变为int数组
			}
			int[] iptx = bytesToInt(sb);// sb 变为int 数组
			// A byte not found in the code list keeps index 0, the default of a new int array.
			int[] index = new int[iptx.length];
			for (int i = 0; i < iptx.length; i++) {// 遍历，先查找码在什么位置
				for (int j = 0; j < ipds.length; j++) {
					if (iptx[i] == ipds[j]) {
						index[i] = j;
						break;
					}
				}
			}
			int[] srctx = new int[index.length];
			// Example: input byte 0x9C reads as 156; if 156 sits at position 7 of the code list
			// and the key character is 'A' (65), then 7 ^ 65 = 70, the code of 'F'.
			for (int i = 0; i < iptx.length; i++) {// 借助找到的新位置，进行异或计算
				srctx[i] = index[i] ^ ipw[i];
			}
			// Results go through hex into bytes, then each byte is written as a signed decimal
			// with a trailing comma, which the split in asciiToString drops.
			byte[] srcbyte = intsToByte(srctx);
			StringBuilder strbu = new StringBuilder("");
			for (int i = 0; i < srcbyte.length; i++) {
				strbu.append(srcbyte[i] + ",");
			}
			cs = asciiToString(strbu.toString());// 解析
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cs;
	}

	/**
	 * Reads a reply of up to 500 bytes, until the server closes the connection, and decodes only
	 * the bytes read.
	 */
	static String readReply(DataInputStream in) throws IOException {
		// Only the first 500 slots are filled; since no read timeout is set, this waits until 500
		// bytes arrive or read returns -1 at end of stream.
		byte[] buffer = new byte[1024];
		int len = 0, n;
		while (len < 500 && (n = in.read(buffer, len, 500 - len)) > 0) {
			len += n;
		}
		return new String(buffer, 0, len, "UTF-8");
	}

	/**
	 * Closes the socket, if one was made, after a failed exchange; a failure to close is ignored.
	 */
	static void close(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 取出密码和对照码
	 * 
	 * @return
	 */
	public static String getCheF(String sb) {

		String reStr = "";
		// Example: for sb "X7" the message is "00049/X7/1/"; writeBytes sends only the low eight
		// bits of each char.
		String str = "00049/" + sb + "/1/";
		try {
			// 连接
			socket = new Socket();
			SocketAddress socAddress = new InetSocketAddress(HOST, PORT);
			// Connecting gives up after 5 seconds by throwing, so the catch returns an empty
			// reply.
			socket.connect(socAddress, 5 * 1000);
			socket.setTcpNoDelay(true);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			if (socket.isConnected() && !socket.isOutputShutdown()) {
				out.writeBytes(str);
				out.flush();
				reStr = readReply(in);
			}
			in.close();
			out.close();
			socket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			close(socket);
		}
		return reStr;
	}
	
	/**
	 * check EWM_GGM
	 * @param ewm
	 * @param ggm
	 */
	public static String checkEWM_GGM(String ewm,String ggm) {
		String reStr = "";
		// Blank fields become one space so the message keeps its slash count, e.g. both empty
		// gives "00050/ / /Android_GGM/5/".
		if(ggm == null || "".equals(ggm)) {
			// ggm 为空时用空格代替
			ggm = " ";
		}
		
		if(ewm == null || "".equals(ewm)) {
			// ewm 为空时用空格代替
			ewm = " ";
		}
		String str = "00050/"+ewm+"/"+ggm+"/Android_GGM/5/";
		try {
			// 连接
			socket = new Socket();
			SocketAddress socAddress = new InetSocketAddress(HOST, PORT);
			socket.connect(socAddress, 5 * 1000);
			socket.setTcpNoDelay(true);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			if (socket.isConnected()) {
				if (!socket.isOutputShutdown()) {
					out.writeBytes(str);
					out.flush();
					reStr = readReply(in);
				}
			} else {
				// "hasException" marks failure, so callers can tell it from an empty reply, unlike
				// getCheF and checkWLM.
				reStr = "hasException";
			}
			
			in.close();
			out.close();
			socket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			close(socket);
			reStr = "hasException";
		}
		return reStr;
	}

	/**
	 * Sends "00028/<code>/Android/5/" and returns the raw reply, or an empty string if connecting,
	 * writing or reading throws.
	 */
	public static String checkWLM(String str_wlm) {
		String reStr = "";
		String str = "00028/" + str_wlm + "/Android/5/";
		if(str_wlm ==null || "".equals(str_wlm)){

		}
		try {
			// 连接
			socket = new Socket();
			SocketAddress socAddress = new InetSocketAddress(HOST, PORT);
			socket.connect(socAddress, 5 * 1000);
			socket.setTcpNoDelay(true);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			if (socket.isConnected() && !socket.isOutputShutdown()) {
				out.writeBytes(str);
				out.flush();
				reStr = readReply(in);
			}
			in.close();
			out.close();
			socket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			close(socket);
		}
		return reStr;
	}
	/**
	 * 
	 * 字符串转换成ascill 码
	 * 
	 * @param value
	 * @return
	 */
	public static String stringToAscii(String value) {
		StringBuffer sbu = new StringBuffer();

		char[] chars = value.toCharArray();
		// A comma goes only between codes, so "AB" gives "65,66" and an empty string gives an
		// empty result.
		for (int i = 0; i < chars.length; i++) {
			if (i != chars.length - 1) {
				sbu.append((int) chars[i]).append(",");
			} else {
				sbu.append((int) chars[i]);
			}
		}
		return sbu.toString();
	}

	/**
	 * 
	 * ascill 码转换成字符串
	 * 
	 * @param value
	 * @return
	 */
	public static String asciiToString(String value) {
		StringBuffer sbu = new StringBuffer();
		String[] chars = value.split(",");
		for (int i = 0; i < chars.length; i++) {
			// Each piece is cast straight to char, so a negative piece such as -100 becomes char
			// 65436.
			sbu.append((char) Integer.parseInt(chars[i]));
		}
		return sbu.toString();
	}

	/**
	 * byte 转换为int
	 */
	public static int[] bytesToInt(byte[] datas) {
		int[] reInt = new int[datas.length];
		for (int i = 0; i < datas.length; i++) {
			// Masking reads the signed byte as 0 to 255, e.g. -100 becomes 156.
			reInt[i] = datas[i] & 0xff;
		}
		return reInt;
	}

	/**
	 * int 能转换为byte
	 */
	public static byte[] intsToByte(int[] datas) {
		StringBuilder stringBuilder = new StringBuilder("");
		for (int i = 0; i < datas.length; i++) {
			String hv = Integer.toHexString(datas[i]);
			// Single hex digits are padded so each value takes two: 7 gives "07", 70 gives "46",
			// together "0746".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return Converter.hexStringToBytes(stringBuilder.toString());
	}
}
