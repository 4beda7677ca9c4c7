/*
 * Exposes public methods that the hosting page's script calls on the applet to list, inspect and
 * use certificates of the Windows certificate store. init loads the store once into the keystore
 * field and builds the comma-separated alias list. Each later call first replaces the DSCModel
 * with a new one holding the chosen alias and that keystore, then hands it to a fresh
 * UtilityClass. StampPdfFileAndUploadAutonoums compares the certificate under the assigned alias
 * with the one the page expects and checks both URLs against the code base. It then runs signing
 * and upload with the applet's own permissions and returns a status string.
 */
package com.bravolin.security;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Enumeration;

public class SignApplet extends Applet implements ActionListener
{
	private static final long serialVersionUID = -4107768394291408431L;
	 
	String salias;
	KeyStore keystore;
	Signature sig;
	private DSCModel dSCModel;
	private UtilityClass utilityClass;
	SignApplet signAppletObjectjs;
	String completeAliasStringList;
	ArrayList<String> aliasList;
	
	
	public UtilityClass getUtilityClass() {
		return utilityClass;
	}

	public void setUtilityClass(UtilityClass utilityClass) {
		this.utilityClass = utilityClass;
	}

	public DSCModel getdSCModel() {
		return dSCModel;
	}

	public void setdSCModel(DSCModel dSCModel) {
		this.dSCModel = dSCModel;
	}
	public void init() 
	{	
		Call_getInstance();
	}
	
	public void Call_getInstance() 
	{	
		try 
		{ 
			// Windows-MY is the current user's store through SunMSCAPI. load(null, null) needs no
			// stream or password because the operating system holds the store.
			KeyStore keystore = KeyStore.getInstance("Windows-MY");
			keystore.load(null,null);
			
			this.keystore=keystore;
			StringBuffer strBuffer = new StringBuffer();
			
			// Comma-separated list of all aliases in the Windows certificate store
			Enumeration<String> enumString=keystore.aliases();
			// first records whether a comma is due: aliases a, b and c give a,b,c, and an empty
			// store gives an empty string.
			int first=1;
			while(enumString.hasMoreElements())
			{
				if(first==1)
				{
					strBuffer.append(enumString.nextElement());
					first=-1;
				}
				else
					strBuffer.append(","+enumString.nextElement());
			}
			System.out.println("+++++++strBuffer.toString()+++++++"+strBuffer.toString());
			completeAliasStringList = strBuffer.toString();
			 
	   }catch (Exception ex){
		   
		   	// On failure completeAliasStringList keeps its previous value, which is null before
		   	// any successful load.
		   	ex.printStackTrace();	
	   }
	}
	
	public String RetriveCompleteAliasStringList()
	{
		return this.completeAliasStringList;
	}
	
	public void CreateSignAppletObjectInitilization(String usersAliasNameSelected)
	{
		// A new model per call drops every value of the previous request. keystore must already be
		// loaded by init, or UtilityClass dereferences a null store.
		this.setdSCModel(new DSCModel());
		this.getdSCModel().setUsersAliasNameSelected(usersAliasNameSelected);  
		this.getdSCModel().setUserAliasName(usersAliasNameSelected);  
		this.getdSCModel().setKeystore(this.keystore);
	}

	public void DestroyAppletObject ()
	{
		// keystore is kept, so later calls still work without reloading the store.
		this.dSCModel=null; this.utilityClass=null;
		this.signAppletObjectjs=null; this.completeAliasStringList=null;
	}
	
	public String SelectedAliasNameByUser(String usersAliasNameSelected)
	{ 
		this.CreateSignAppletObjectInitilization(usersAliasNameSelected);
		
		this.setUtilityClass(new UtilityClass());
		
    	  
    	// Returns the Base64 certificate under the chosen alias, or an empty string if the lookup
    	// fails.
    	return this.getUtilityClass().UserCertificate(this.getdSCModel());
	} 
	
	public String AliasName()
	{
		
		// Reloads the store on each call, so certificates added since init are listed too.
		Call_getInstance();
		System.out.println("+++++completeAliasStringList+++++"+completeAliasStringList);	
		return this.completeAliasStringList;
		
	}
	
	public String AliasNameAndPk(String AliasNameSeletedForCertificateUpload)
	{ 	
		this.CreateSignAppletObjectInitilization(AliasNameSeletedForCertificateUpload);
		this.setUtilityClass(new UtilityClass());
		this.getdSCModel().setAssignedAliasName(AliasNameSeletedForCertificateUpload);
		return this.getUtilityClass().UserCertificateComparision(this.getdSCModel());
	}
	
	public String StampPdfFileAndUploadAutonoums(final String PDFFileOrignalPathToStamp, 
			String SelectedUserName, final String CertificateAssignedToUser, 
			String AssignedAliasName,
			String UPLOAD_URL,
			String SecurityToken,
			String JSessionId,
			String QRcodeString,
			float llx, float lly, float urx, float ury)
	{ 	
		this.CreateSignAppletObjectInitilization(AssignedAliasName);
		this.setUtilityClass(new UtilityClass());
		this.getdSCModel().setAssignedAliasName(AssignedAliasName);
		this.getdSCModel().setPdfPathOriginal(PDFFileOrignalPathToStamp);
		this.getdSCModel().setUPLOAD_URL(UPLOAD_URL);
		this.getdSCModel().setSecurityToken(SecurityToken);
		this.getdSCModel().setJSessionID(JSessionId);
		this.getdSCModel().setQRcodeString(QRcodeString);
		
		System.out.println("llx======="+llx);
		System.out.println("lly=========="+lly);
		System.out.println("urx========"+urx);
		System.out.println("ury======"+ury);
		System.out.println("QRcodeString======"+QRcodeString);
		
		this.getdSCModel().setLlx(llx);
		this.getdSCModel().setLly(lly);
		this.getdSCModel().setUrx(urx);
		this.getdSCModel().setUry(ury);
		System.out.println("getdSCModel().setSecurityToken(SecurityToken)"+(this.getdSCModel().getSecurityToken() != null ? "[set]" : "null"));
		// Also records the keystore provider's name in the model, which the following lines print.
		// The result is an empty string when the store has no certificate under the alias.
		final String CertificateFromToken = this.getUtilityClass().UserCertificateComparision(this.getdSCModel());	
		
		System.out.println("++++++++CertificateFromToken++++++++"+CertificateFromToken);
		System.out.println("++++++++++getdSCModel().getAssignedAliasName()+++++++++++"+this.getdSCModel().getAssignedAliasName());
		System.out.println("++++++++++getdSCModel().getProviderName()+++++++++++"+this.getdSCModel().getProviderName());
		
		// Only sign when the token's certificate matches the one assigned to the user,
		// a document of the applet's own server, for upload to that server
		if(CertificateAssignedToUser.equals(CertificateFromToken))
		{		
			if(!IsOnCodeBase(PDFFileOrignalPathToStamp) || !IsOnCodeBase(UPLOAD_URL))
				return "USB_FAIL";
			// doPrivileged has the file and network access done during signing checked against the
			// applet's own code only, not also against the page script that made the call.
			AccessController.doPrivileged
	        (
	            new PrivilegedAction() 
	            {
	                public Object run() 
	                { 		
	                	getUtilityClass().CreateSignatureTemp(getdSCModel());
	                	
	                	return null;
	                }
	            }
	        );
			

			// Status written by UtilityClass during signing: USB_TRUE on success, USB_FAIL on any
			// caught failure.
			return this.getdSCModel().getTokenStatus();
		}
		else
		{

			return "Invalid Token";
		}
		
		
	}
	
	// The page's script may only have the applet fetch from and upload to the server it was loaded from
	boolean IsOnCodeBase(String urlString)
	{
		try {
			return new URL(new URL(urlString), "/").toString().equals(new URL(getCodeBase(), "/").toString());
		} catch (MalformedURLException e) {
			return false;
		}
	}
	
	public void actionPerformed(ActionEvent ae)
	{
	}
	
	public void stop()
	{
		System.out.println("--------STOP--------");
	}	
	
	public void destroy()
	{		
	}
}
