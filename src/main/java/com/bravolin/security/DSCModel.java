/*
 * Holds the state of one signing request as plain fields with getters and setters and no checks of
 * its own. SignApplet creates a fresh instance for each call and fills in the alias, the loaded
 * keystore, the PDF and upload URLs, the session values, the QR text and the signature box.
 * UtilityClass reads these and writes back results: the keystore provider's name, the Base64
 * certificate and the final TokenStatus. A new instance replaces the old one on each applet call,
 * so nothing here carries over from one request to the next.
 */
package com.bravolin.security;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

public class DSCModel 
{
	
	/**
	 * The store already loaded by SignApplet. Certificates, chains and keys for the chosen alias
	 * are looked up in it, so it must be set before any UtilityClass method receives this model.
	 */
	private KeyStore keystore = null;
		private String userAliasName;
		private PrivateKey userPrivateKey = null;
		private PublicKey userPublicKey = null;
		private String providerName;
		private String signatureVerifiableString;
		private String actualSignatureString;
		/**
		 * Base64 of the certificate's DER encoding, written by both certificate lookups in
		 * UtilityClass. It stays null when the alias has no certificate, because the fresh model
		 * never gets it set.
		 */
		private String certificateToUpload;
		private String UsersAliasNameSelected;
		private String usersAliasNameSelectedAuthorization;
		private String GUIDString;
		private String pdfPathOriginal;
		private String pdfPathDestnation;
		/**
		 * Outcome of signing and upload. UtilityClass sets it to USB_TRUE only after every page is
		 * signed and the upload got HTTP 200, and to USB_FAIL on any caught failure. SignApplet
		 * returns it to the page.
		 */
		private String TokenStatus;
		/**
		 * Alias read by the certificate comparison and by signing, whereas UserCertificate reads
		 * userAliasName. SignApplet fills both from the same argument.
		 */
		private String AssignedAliasName;
		private String UPLOAD_URL;
		private String actualSignature;
		private String JSessionID;
		private String QRcodeString;
		private String SecurityToken;
		/**
		 * Corners of the visible signature box in PDF user space, lower-left and then upper-right,
		 * passed unchanged into an iText Rectangle on every page. For example 36, 36, 236, 96
		 * gives a 200 by 60 point box near the lower-left corner.
		 */
		private float llx;
		private float lly;
		private float urx;
		private float ury;
		
		
		public float getLlx() {
			return llx;
		}

		public void setLlx(float llx) {
			this.llx = llx;
		}

		public float getLly() {
			return lly;
		}

		public void setLly(float lly) {
			this.lly = lly;
		}

		public float getUrx() {
			return urx;
		}

		public void setUrx(float urx) {
			this.urx = urx;
		}

		public float getUry() {
			return ury;
		}

		public void setUry(float ury) {
			this.ury = ury;
		}

		public String getJSessionID() {
			return JSessionID;
		}

		public void setJSessionID(String jSessionID) {
			JSessionID = jSessionID;
		}

		public String getSecurityToken() {
			return SecurityToken;
		}

		public void setSecurityToken(String securityToken) {
			SecurityToken = securityToken;
		}

		public String getUPLOAD_URL() {
			return UPLOAD_URL;
		}

		public String getQRcodeString() {
			return QRcodeString;
		}

		public void setQRcodeString(String qRcodeString) {
			QRcodeString = qRcodeString;
		}

		public void setUPLOAD_URL(String uPLOAD_URL) {
			UPLOAD_URL = uPLOAD_URL;
		}

		public String getPdfPathOriginal() {
			return pdfPathOriginal;
		}

		public String getAssignedAliasName() {	
			return AssignedAliasName;
		}

		public void setAssignedAliasName(String assignedAliasName) {
			AssignedAliasName = assignedAliasName;
		}

		public String getTokenStatus() {
			return TokenStatus;
		}

		public void setTokenStatus(String tokenStatus) {
			TokenStatus = tokenStatus;
		}

		public void setPdfPathOriginal(String pdfPathOriginal) {
			this.pdfPathOriginal = pdfPathOriginal;
		}

		public String getPdfPathDestnation() {
			return pdfPathDestnation;
		}

		public void setPdfPathDestnation(String pdfPathDestnation) {
			this.pdfPathDestnation = pdfPathDestnation;
		}

		public String getGUIDString() {
			return GUIDString;
		}

		public void setGUIDString(String gUIDString) {
			GUIDString = gUIDString;
		}

		public String getUsersAliasNameSelectedAuthorization() {
			return usersAliasNameSelectedAuthorization;
		}

		public void setUsersAliasNameSelectedAuthorization(
				String usersAliasNameSelectedAuthorization) {
			this.usersAliasNameSelectedAuthorization = usersAliasNameSelectedAuthorization;
		}

		public String getUsersAliasNameSelected() {
			return UsersAliasNameSelected;
		}

		public void setUsersAliasNameSelected(String usersAliasNameSelected) {
			UsersAliasNameSelected = usersAliasNameSelected;
		}

		public String getCertificateToUpload() {
			return certificateToUpload;
		}

		public void setCertificateToUpload(String certificateToUpload) {
			this.certificateToUpload = certificateToUpload;
		}

		public String getActualSignature() {
			
			return actualSignature;
		}

		public void setActualSignature(String actualSignature) {
			this.actualSignature= actualSignature;
		}

		public String getSignatureVerifiableString() {
			return signatureVerifiableString;
		}

		public void setSignatureVerifiableString(String signatureVerifiableString) {
			this.signatureVerifiableString = signatureVerifiableString;
		}

		public String getActualSignatureString() {
			
			return actualSignatureString;
		}

		public void setActualSignatureString(String actualSignatureString) {
			this.actualSignatureString = actualSignatureString;
		}

		public PrivateKey getUserPrivateKey() {
			return userPrivateKey;
		}

		public void setUserPrivateKey(PrivateKey userPrivateKey) {
			this.userPrivateKey = userPrivateKey;
		}

		public PublicKey getUserPublicKey() {
			return userPublicKey;
		}

		public void setUserPublicKey(PublicKey userPublicKey) {
			this.userPublicKey = userPublicKey;
		}

		public String getProviderName() {
			return providerName;
		}

		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}

		public KeyStore getKeystore() {
			return keystore;
		}

		public void setKeystore(KeyStore keystore) {
			this.keystore = keystore;
		}

		public String getUserAliasName() {
			return userAliasName;
		}

		public void setUserAliasName(String userAliasName) {
			this.userAliasName = userAliasName;
		}

}
