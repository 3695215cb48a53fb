/*
 * Carries one message: the sending and receiving parties, target server, type and content, send
 * time, encryption, burn-after-reading settings, receipt, read and status flags. All of it is held
 * in boxed fields that are set through a constructor or setters and returned unchanged by getters.
 * No method checks that fields agree with each other, so a caller must keep related values
 * consistent. Any field not assigned stays null, including the Boolean flags. Unboxing
 * getEncryption() or getRead() into a primitive boolean then throws a NullPointerException.
 */
package com.dordetia.db.entity;

public class SipInformation {
	private Long id;
	private String sender;				/*消息发送方*/
	/**
	 * Stored independently of sender. Nothing here requires exactly one of the two to be filled.
	 */
	private String sender_group;	/*群组消息发送方*/
	private String receiver;			/*消息接收方*/
	private String server;				/*消息接收方所在服务器域名*/
	private Integer type;				/*类型*/
	private String mime_type;		/*文件类型*/
	private String content;				/*文本数据内容*/
	/**
	 * The timestamp is kept as a String and never parsed here. Its format, and any sorting by it,
	 * is left to the callers.
	 */
	private String date;					/*消息发送时间戳*/
	/**
	 * A Boolean wrapper, so it has three states: true, false, or null when never set.
	 */
	private Boolean encryption;	/*是否使用加密*/
	/**
	 * Stored whether or not encryption is true; nothing links the two fields.
	 */
	private String encryption_algorithm;/*加密算法名称*/
	/**
	 * An Integer rather than a Boolean, so this class does not limit its allowed values. The same
	 * goes for receipt below.
	 */
	private Integer destroy;		/*阅后即焚*/
	/**
	 * Kept alongside destroy but not checked against it; it can be set while destroy is unset.
	 */
	private Integer destroy_time;	/*阅后即焚时间*/
	private Integer receipt;				/*是否开启回执*/
	private Boolean read;			/*是否已读*/
	private String identitying_id;
	private Integer sender_type;
	private String server_msg_id;
	private String status_code;		/*状态码*/
	
	/**
	 * Kept as raw JSON array text. This class neither parses nor validates it, so malformed text
	 * is stored and returned as is.
	 */
	private String smsExtension;			/*短信扩展码，JSON 数组字符串*/
	
	private Integer offlineSmsStatus;	/*离线短信状态*/
	
	public SipInformation() {
	}
	
	/**
	 * Only id is set; the other twenty fields start as null.
	 */
	public SipInformation(Long id) {
		this.id = id;
	}
	
	/**
	 * The 21 arguments follow field declaration order. Many neighbouring parameters share a type
	 * (String or Integer), so a swapped pair compiles silently.
	 */
	public SipInformation(Long id, String sender, String sender_group,
			String receiver, String server, Integer type, String mime_type,
			String content, String date, Boolean encryption,
			String encryption_algorithm, Integer destroy, Integer destroy_time,
			Integer receipt, Boolean read, String identitying_id,
			Integer sender_type, String server_msg_id, String status_code,
			String smsExtension, Integer offlineSmsStatus) {
		// An explicit call to Object's constructor, which Java would otherwise insert implicitly;
		// it adds no behaviour.
		super();
		this.id = id;
		this.sender = sender;
		this.sender_group = sender_group;
		this.receiver = receiver;
		this.server = server;
		this.type = type;
		this.mime_type = mime_type;
		this.content = content;
		this.date = date;
		this.encryption = encryption;
		this.encryption_algorithm = encryption_algorithm;
		this.destroy = destroy;
		this.destroy_time = destroy_time;
		this.receipt = receipt;
		this.read = read;
		this.identitying_id = identitying_id;
		this.sender_type = sender_type;
		this.server_msg_id = server_msg_id;
		this.status_code = status_code;
		this.smsExtension = smsExtension;
		this.offlineSmsStatus = offlineSmsStatus;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender_group() {
		return sender_group;
	}

	public void setSender_group(String sender_group) {
		this.sender_group = sender_group;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getMime_type() {
		return mime_type;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Boolean getEncryption() {
		return encryption;
	}

	public void setEncryption(Boolean encryption) {
		this.encryption = encryption;
	}

	public String getEncryption_algorithm() {
		return encryption_algorithm;
	}

	public void setEncryption_algorithm(String encryption_algorithm) {
		this.encryption_algorithm = encryption_algorithm;
	}

	public Integer getDestroy() {
		return destroy;
	}

	public void setDestroy(Integer destroy) {
		this.destroy = destroy;
	}

	public Integer getDestroy_time() {
		return destroy_time;
	}

	public void setDestroy_time(Integer destroy_time) {
		this.destroy_time = destroy_time;
	}

	public Integer getReceipt() {
		return receipt;
	}

	public void setReceipt(Integer receipt) {
		this.receipt = receipt;
	}

	/**
	 * Returns the wrapper, which is null when read was never assigned.
	 */
	public Boolean getRead() {
		return read;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}

	public String getIdentitying_id() {
		return identitying_id;
	}

	public void setIdentitying_id(String identitying_id) {
		this.identitying_id = identitying_id;
	}

	public Integer getSender_type() {
		return sender_type;
	}

	public void setSender_type(Integer sender_type) {
		this.sender_type = sender_type;
	}

	public String getServer_msg_id() {
		return server_msg_id;
	}

	public void setServer_msg_id(String server_msg_id) {
		this.server_msg_id = server_msg_id;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public String getSmsExtension() {
		return smsExtension;
	}

	public void setSmsExtension(String smsExtension) {
		this.smsExtension = smsExtension;
	}

	/**
	 * Returns null when neither the full constructor nor the setter supplied a value.
	 */
	public Integer getOfflineSmsStatus() {
		return offlineSmsStatus;
	}

	public void setOfflineSmsStatus(Integer offlineSmsStatus) {
		this.offlineSmsStatus = offlineSmsStatus;
	}
	
}
