/*
 * Holds one terminal's configuration record. It stores the terminal number, SIP account
 * credentials and address, extension, version and batch strings, file ids, the account and
 * distribution states, the distributor and receiving-user ids, and update and report times as
 * longs. Every field is read and written through an unchecked getter/setter pair. Port, statuses
 * and version numbers are strings, so nothing here checks their format or range.
 */
package com.dordetia.entity;

public class TerminalConfigBean {

	private int id;// 编号
	private String equip_num;// 终端编号
	private String account_status;// 账号分配状态
	private String sip_account;// sip账号
	private String password;// sip账号密码
	private String ip; // sip账号的ip
	/**
	 * The port is kept as a string, so a caller that needs a numeric port converts it and handles
	 * bad text itself.
	 */
	private String port;// 端口
	private String extension_num;// 分机号
	private String sys_version;// 系统平台版本
	private String terminal_file;// 终端配置信息文件id
	private String config_file;// 配置文件id
	private String standby_server_config;// 备用服务器配置
	private String sys_version_num;//固件版本号
	private String prod_batch_num;//产品批次号
	private String soft_version_num;//软件版本号
	private String distribution_status;//分发状态
	/**
	 * Both user ids are primitive ints and stay 0 until set, so zero is what an unset record
	 * reports.
	 */
	private int distributor_id;// 发派人id
	private int final_user_id;// 领取用户id
	/**
	 * Both timestamps are longs that default to 0. This class fixes no time unit for them.
	 */
	private long update_time;// 数据更新时间
	private long report_time;// 数据上报时间
	
	public String getExtension_num() {
		return extension_num;
	}

	public void setExtension_num(String extension_num) {
		this.extension_num = extension_num;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getStandby_server_config() {
		return standby_server_config;
	}

	public void setStandby_server_config(String standby_server_config) {
		this.standby_server_config = standby_server_config;
	}



	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The String field is returned under the declared type Object. A caller that wants String
	 * methods has to cast the result, and callers that compare it with equals still work.
	 */
	public Object getSip_account() {
		return sip_account;
	}

	public void setSip_account(String sip_account) {
		this.sip_account = sip_account;
	}

	public String getEquip_num() {
		return equip_num;
	}

	public void setEquip_num(String equip_num) {
		this.equip_num = equip_num;
	}

	public String getSys_version_num() {
		return sys_version_num;
	}

	public void setSys_version_num(String sys_version_num) {
		this.sys_version_num = sys_version_num;
	}

	public String getProd_batch_num() {
		return prod_batch_num;
	}

	public void setProd_batch_num(String prod_batch_num) {
		this.prod_batch_num = prod_batch_num;
	}

	public String getSoft_version_num() {
		return soft_version_num;
	}

	public void setSoft_version_num(String soft_version_num) {
		this.soft_version_num = soft_version_num;
	}

	public String getDistribution_status() {
		return distribution_status;
	}

	public void setDistribution_status(String distribution_status) {
		this.distribution_status = distribution_status;
	}

	public String getAccount_status() {
		return account_status;
	}

	public void setAccount_status(String account_status) {
		this.account_status = account_status;
	}

	public String getTerminal_file() {
		return terminal_file;
	}

	public void setTerminal_file(String terminal_file) {
		this.terminal_file = terminal_file;
	}

	public String getConfig_file() {
		return config_file;
	}

	public void setConfig_file(String config_file) {
		this.config_file = config_file;
	}

	public String getSys_version() {
		return sys_version;
	}

	public void setSys_version(String sys_version) {
		this.sys_version = sys_version;
	}

	public int getDistributor_id() {
		return distributor_id;
	}

	public void setDistributor_id(int distributor_id) {
		this.distributor_id = distributor_id;
	}

	public int getFinal_user_id() {
		return final_user_id;
	}

	public void setFinal_user_id(int final_user_id) {
		this.final_user_id = final_user_id;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public long getReport_time() {
		return report_time;
	}

	public void setReport_time(long report_time) {
		this.report_time = report_time;
	}

}
