package com.dordetia.entity;

/**
 * One local contact as the org server's localLinkman/find returns it; the keys are the same ones
 * the add/edit requests send (sip_account, name, dept_name, job, remark, num, id).
 */
public class LocalContactsBean {
	private long id;// 服务器编号
	private String sip_account;// 所属sip账号
	private String name;
	private String num;
	private String dept_name;
	private String job;
	private String remark;

	public long getId() {
		return id;
	}

	public String getSip_account() {
		return sip_account;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public String getDept_name() {
		return dept_name;
	}

	public String getJob() {
		return job;
	}

	public String getRemark() {
		return remark;
	}
}
