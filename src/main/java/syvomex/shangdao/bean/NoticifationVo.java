/*
 * Plain holder for one push message, with public fields, matching getters and setters, and no
 * logic.
 */
package syvomex.shangdao.bean;

/**
 * 推送消息：标题、内容、时间、点击打开的链接
 */
public class NoticifationVo {
	public String title;
	public String content;
	public String time;
	public String info;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
