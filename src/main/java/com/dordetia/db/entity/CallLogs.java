package com.dordetia.db.entity;

/**
 * Holds one call-log row. sipUrl is the owning account ("phone@server"), number the peer as given
 * (plain number or sip uri), date the start in ms, duration in seconds, type a CallLog.Calls type
 * and newcall 1 for a missed call.
 */
public class CallLogs {
	private Long id;
	private String name;
	private String number;
	private Long date;
	private Long duration;
	private Integer type;
	private Integer newcall;
	private String sipUrl;

	public CallLogs() {
	}

	public CallLogs(Long id, String name, String number, Long date,
			Long duration, Integer type, Integer newcall, String sipUrl) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.newcall = newcall;
		this.sipUrl = sipUrl;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getNewcall() {
		return newcall;
	}

	public void setNewcall(Integer newcall) {
		this.newcall = newcall;
	}

	public String getSipUrl() {
		return sipUrl;
	}

	public void setSipUrl(String sipUrl) {
		this.sipUrl = sipUrl;
	}
}
