package io.nordanix.teamcity.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import jetbrains.buildServer.serverSide.crypt.RSACipher;

import lombok.Getter;
import lombok.Setter;

/**
 * One TestRail server of the global settings. The password is kept plain in memory, scrambled in
 * the settings file, and encrypted for the settings page the way TeamCity encrypts password fields.
 */
@XStreamAlias("testRailServer")
@Getter
public class TestRailServerMetadata {
	@Setter
	private String name;

	@Setter
	private String url;

	@Setter
	private String userName;

	@XStreamConverter(TestRailPasswordConverter.class)
	private String password;

	/**
	 * Takes the password field as the settings page posts it; a value not encrypted with this
	 * server's key leaves no password.
	 */
	public void setEncryptedPassword(String encryptedPassword) {
		password = RSACipher.decryptWebRequestData(encryptedPassword);
	}

	/**
	 * The password as the settings page shows it in its password field.
	 */
	public String getEncryptedPassword() {
		return password == null ? null : RSACipher.encryptDataForWeb(password);
	}
}
