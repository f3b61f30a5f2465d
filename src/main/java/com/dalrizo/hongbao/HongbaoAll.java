/*
 * Serializable holder of one list and two single HongBaoInfo references, each set and returned
 * through plain accessors.
 */
package com.dalrizo.hongbao;

import java.io.Serializable;
import java.util.List;

public class HongbaoAll implements Serializable {

	private List<HongBaoInfo> u_list;
	
	private HongBaoInfo hb_info;
	
	private HongBaoInfo hongbao;

	public List<HongBaoInfo> getU_list() {
		return u_list;
	}

	/**
	 * The list reference is stored as given, so later changes the caller makes to it show through
	 * getU_list.
	 */
	public void setU_list(List<HongBaoInfo> u_list) {
		this.u_list = u_list;
	}

	public HongBaoInfo getHb_info() {
		return hb_info;
	}

	public void setHb_info(HongBaoInfo hb_info) {
		this.hb_info = hb_info;
	}

	public HongBaoInfo getHongbao() {
		return hongbao;
	}

	public void setHongbao(HongBaoInfo hongbao) {
		this.hongbao = hongbao;
	}
	
	
}
