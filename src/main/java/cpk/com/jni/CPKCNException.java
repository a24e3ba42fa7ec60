/*
 * Holds an integer error code beside the usual message and cause, and maps such codes to Chinese
 * error texts. The constructors only pass message and cause to Exception; the code is set later
 * through setErrcode and read with getErrcode. getMessage(int) turns any code into text with one
 * switch, grouped by thousands: 1xxx card commands, 2xxx device access, 3xxx PIN, 4xxx files, 5xxx
 * keys, 6xxx licence, 7xxx TF card, and 11xxx–16xxx library-level crypto failures. Codes with no
 * case still get a text, built by the default branch.
 */
package cpk.com.jni;

/**
 * @ClassName: CPKCNException
 * @Description: 异常（中文错误消息）
 */
public class CPKCNException extends Exception {

	/**
	 * Exception is Serializable, so a fixed id keeps serialized instances readable while the class
	 * stays compatible.
	 */
	private static final long serialVersionUID = 20120206L;

	/**
	 * None of the constructors touch errcode, so it stays 0 until setErrcode is called.
	 */
	public CPKCNException() {
		super();
	}
	
	public CPKCNException(String message) {
		super(message);
	}

	public CPKCNException(String message, Throwable cause ) {
		super(message, cause);
	}
	
	public CPKCNException(Throwable cause) {
		super(cause);
	}
	
	/** @Field @Description: 错误代码 */
	private int errcode = 0;

	/**
	 * @Description: 获得错误代码
	 *
	 */
	public int getErrcode() {
		// Returns 0 when setErrcode was never called.
		return errcode;
	}

	/**
	 * @Description: 设置错误代码
	 *
	 */
	public void setErrcode(int errcode) {
		// Takes any int with no range check; codes outside the switch later fall to the default
		// text.
		this.errcode = errcode;
	}
	
	/**
	 * @Title: getMessage 
	 * @Description: 根据错误代码获得错误消息  
	 *
	 */
	public String getMessage(int errcode ) {
		// Overloads, not overrides, Throwable.getMessage(); it reads only the argument and ignores
		// the errcode field, so pass getErrcode() to describe this exception. Every branch assigns
		// msg, so the result is never null.
		String msg = null;
		switch (errcode) {
		// 1001–1019 are card command and COS responses; 1005 has no case and goes to the default
		// text.
		case 1001:
			msg = "命令类别错误";
			break;

		case 1002:
			msg = "命令指令错误";
			break;

		case 1003:
			msg = "COS读取数据失败";
			break;

		case 1004:
			msg = "COS写数据失败";
			break;

		case 1006:
			msg = "芯片空间不足";
			break;

		case 1007:
			msg = "命令参数错误";
			break;

		case 1008:
			msg = "智能卡被锁定";
			break;

		case 1009:
			msg = "使用条件不满足";
			break;

		case 1010:
			msg = "数组越界";
			break;

		case 1011:
			msg = "数据域参数错误";
			break;

		case 1012:
			msg = "不满足安全状态";
			break;

		case 1013:
			msg = "数据通讯错误";
			break;

		case 1014:
			msg = "外部认证失败";
			break;

		case 1015:
			msg = "安全报文数据项不正确或MAC错误";
			break;

		case 1016:
			msg = "数据长度错误";
			break;

		case 1017:
			msg = "未取随机数";
			break;
		
		case 1018:
			msg = "缓冲区不足";
			break;
		
		case 1019:
			msg = "命令中期待返回长度错误";
			break;

		// The 2000–2004 device group starts at 2000, while the other groups start at x001.
		case 2000:
			msg = "设备未找到";
			break;

		case 2001:
			msg = "打开设备失败";
			break;

		case 2002:
			msg = "设备关闭失败";
			break;

		case 2003:
			msg = "设备未打开";
			break;

		case 2004:
			msg = "连接读卡器失败";
			break;

		case 3001:
			msg = "口令类型错误";
			break;

		case 3002:
			msg = "口令错误，未通过验证";
			break;

		// The 8–16 byte PIN length appears only in the text; nothing here checks a length.
		case 3003:
			msg = "口令长度错误，应该为8～16字节";
			break;

		case 3004:
			msg = "口令被锁定";
			break;

		case 4001:
			msg = "文件不存在";
			break;

		case 4002:
			msg = "文件已存在";
			break;

		case 4003:
			msg = "文件类型错";
			break;

		case 4004:
			msg = "文件偏移错";
			break;

		case 4005:
			msg = "已达文件最大数";
			break;

		case 4006:
			msg = "文件控制信息错误";
			break;
		
		case 4007:
			msg = "文件标识与文件类型不匹配";
			break;
			
		case 4008:
			msg = "数据超过文件设定长度";
			break;
			
		case 4009:
			msg = "分配的空间不足";
			break;
			
		case 4010:
			msg = "文件名错误";
			break;

		case 5001:
			msg = "密钥不匹配";
			break;

		case 5002:
			msg = "密钥长度错";
			break;

		case 5003:
			msg = "密钥序号错";
			break;

		case 5004:
			msg = "密钥不存在";
			break;

		case 5005:
			msg = "随机数长度错误";
			break;

		case 5101:
			msg = "签名内容长度错";
			break;

		case 6001:
			msg = "没有授权";
			break;

		case 6002:
			msg = "授权过期";
			break;

		case 6003:
			msg = "授权超过续费周期";
			break;

		case 7001:
			msg = "TF Card没有找到";
			break;

		case 7002:
			msg = "TF Card未初始化";
			break;

		case 7003:
			msg = "TF Card写错误";
			break;

		case 7004:
			msg = "TF Card读错误";
			break;

		case 7005:
			msg = "TF Card超时";
			break;

		// From 11001 on, the codes describe failures in parameters, certificates, matrix files and
		// the crypto primitives rather than in the card.
		case 11001:
			msg = "参数无效";
			break;

		case 11002:
			msg = "无效证书";
			break;

		case 11003:
			msg = "公钥矩阵不匹配";
			break;

		case 11004:
			msg = "算法无效";
			break;

		case 11005:
			msg = "无效密文数据";
			break;

		case 11006:
			msg = "打开文件失败";
			break;

		case 11007:
			msg = "文件已经存在";
			break;

		case 11008:
			msg = "矩阵文件不存在";
			break;

		case 11009:
			msg = "删除文件错误";
			break;

		case 11010:
			msg = "文件重命名错误";
			break;

		case 12001:
			msg = "申请内存失败";
			break;

		case 12002:
			msg = "CPK版本错误";
			break;

		// Same text as 1016, so the text alone can't tell the two codes apart; keep the numeric
		// code when logging.
		case 12003:
			msg = "数据长度错误";
			break;

		case 12004:
			msg = "摘要信息长度错误";
			break;

		case 12005:
			msg = "格式转换错误";
			break;

		case 12006:
			msg = "消息码认证失败";
			break;

		case 12007:
			msg = "新建证书结构对象失败";
			break;

		case 12008:
			msg = "内存溢出或分配的内存太小";
			break;

		case 13001:
			msg = "得到映射算法错误";
			break;

		case 13002:
			msg = "得到私钥失败";
			break;

		case 13003:
			msg = "得到加密算法错误";
			break;

		case 13004:
			msg = "得到交换密钥失败";
			break;

		case 14001:
			msg = "数字摘要运算错误";
			break;

		case 14002:
			msg = "加密失败";
			break;

		case 14003:
			msg = "解密失败";
			break;

		case 14004:
			msg = "签名失败";
			break;

		case 14005:
			msg = "验证签名失败";
			break;

		case 14006:
			msg = "伴随公钥错误";
			break;

		case 14007:
			msg = "伴随签名验证失败";
			break;

		case 14008:
			msg = "非指定的收件人";
			break;

		case 14009:
			msg = "矩阵标识错误";
			break;

		case 14010:
			msg = "加密文件版本错误";
			break;

		case 15001:
			msg = "大整数类型转换错误";
			break;

		case 15002:
			msg = "新建大整数失败";
			break;

		case 15003:
			msg = "生成随机大整数失败";
			break;

		case 15004:
			msg = "大整数求逆失败";
			break;

		case 16001:
			msg = "椭圆曲线点格式错误";
			break;

		case 16002:
			msg = "椭圆曲线点格式转换失败";
			break;

		case 16003:
			msg = "新建椭圆曲线点失败";
			break;

		case 16004:
			msg = "点乘失败";
			break;

		case 16005:
			msg = "得到order失败";
			break;

		case 16006:
			msg = "得到EC_GROUP错误";
			break;

		case 16007:
			msg = "新建椭圆曲线KEY失败";
			break;

		case 16008:
			msg = "EC_KEY参数设置失败";
			break;

		case 16009:
			msg = "EC_DSA签名长度错误";
			break;

		case 16010:
			msg = "椭圆曲线不同";
			break;

		// Builds the text from the code, e.g. 1005 gives "其它类型错误(1005)" and an unset code gives
		// "其它类型错误(0)".
		default:
			msg = "其它类型错误(" + errcode + ")";
			break;
		}
		return msg ;
	}
}
