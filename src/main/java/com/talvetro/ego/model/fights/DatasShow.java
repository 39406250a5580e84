/*
 * Groups two content strings, a prompt, a boxed logoResource and a fla marker, with plain
 * accessors and no other logic.
 */
package com.talvetro.ego.model.fights;

public class DatasShow {
	private String content;
	private String content2;
	private Integer logoResource;
	private String prompt;
	/**
	 * Starts at -1 instead of null, so getFla returns -1 until setFla runs; setFla(null) can still
	 * make it null.
	 */
	private Integer fla = -1;
	public Integer getFla() {
		return fla;
	}

	public void setFla(Integer fla) {
		this.fla = fla;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getLogoResource() {
		return logoResource;
	}

	public void setLogoResource(Integer logoResource) {
		this.logoResource = logoResource;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}
}
