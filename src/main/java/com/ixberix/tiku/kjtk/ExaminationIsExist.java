/*
 * Serializable result of an exam check: a status string and an option id. status is the only field
 * with a setter.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;

public class ExaminationIsExist implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;// 题的类型成功失败 0成功1:失败2.专业不一致
	private String option_id;//题的表示符

	public ExaminationIsExist(String status, String option_id) {
		super();
		this.status = status;
		this.option_id = option_id;
	}

	public String getStatus() {
		return status;
	}

	public String getOption_id() {
		return option_id;
	}

	/**
	 * Lets a caller overwrite the status after construction; option_id stays fixed.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
