/*
 * Wraps a single public key-name string with a getter and setter.
 */
package syvomex.shangdao.bean;

public class HotKeyVo {
	public String KeyName;

	public String getKeyName() {
		return KeyName;
	}

	public void setKeyName(String keyName) {
		KeyName = keyName;
	}
}
