/*
 * Reads certificates from the store carried by a DSCModel, stamps a QR code onto a PDF fetched
 * from a URL, signs every page with the store's private key and posts the result back to the
 * server. CreateSignatureTemp is the entry point for signing. It stores the source URL in the
 * static ORIGINAL, derives a temporary destination path and calls signPdfTemp. signPdfTemp
 * downloads and stamps the PDF through fileDownloadFromUrlPdfReader, adds one detached CMS
 * signature per page and uploads with FileUploadMethod. Failures inside signPdfTemp do not reach
 * the caller; they end as TokenStatus USB_FAIL in the model, and success ends as USB_TRUE.
 */
package com.bravolin.security;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class UtilityClass 
{	
	
	Base64 base64=new Base64();
	/**
	 * Set by CreateSignatureTemp and read by signPdfTemp for the download, so it must be assigned
	 * before signPdfTemp runs. Being static, it is shared by all instances.
	 */
	public static String ORIGINAL = "";
	public static String SIGNED1 = "";
	public static String SIGNED2 = "";
	public static final String RESOURCE = "";
	
	private DSCModel dscModel;
	
	/**
	 * Upload target, copied from the model by signPdfTemp and passed on to FileUploadMethod.
	 */
	String UPLOAD_URL="";	
	
	
	
	/**
	 * Looks up the certificate under AssignedAliasName, records the store provider's name, then
	 * stores and returns the Base64 of its DER encoding. If the alias has no certificate or
	 * encoding fails, it prints the error and returns an empty string, leaving the model's
	 * certificate unset.
	 */
	public  String UserCertificateComparision(DSCModel dSCModel)
	{
		String uAlias = "";
		String CertificateToUpload="";
		
		KeyStore keystore=dSCModel.getKeystore();	
		
		uAlias = dSCModel.getAssignedAliasName();			
		Provider p = keystore.getProvider();		
		dSCModel.setProviderName(p.getName());
					
		
		try 
		{
			
			Certificate certificate =keystore.getCertificate(uAlias);			
			// getCertificate returns null for an unknown alias; throwing KeyStoreException here
			// sends that case to the same empty-string result.
			if (certificate == null) throw new KeyStoreException("No certificate under alias " + uAlias);
			byte [] byteCertificateArray = certificate.getEncoded();
			
			String certificateEncodeToStringBase64=ByteArrayToStringBase64(byteCertificateArray);

			
		
			dSCModel.setCertificateToUpload(certificateEncodeToStringBase64);				
			
			CertificateToUpload=certificateEncodeToStringBase64;
			
			
		}catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}		
		return CertificateToUpload;		
	}

	public String ByteArrayToStringBase64(byte[] byteArrayToString)
	{
		return base64.encodeToString(byteArrayToString);
	}
	
	public byte[] StringToByteArrayBase64(String stringToByteArray)
	{		
		return Base64.decodeBase64(stringToByteArray);
	}
	public String ExtractFileNameFromUrl(String urlString)
	{
		String[] parts = Pattern.compile("/").split(urlString);
		
		return parts[parts.length-1];
	}
	
	public String ExtractOnlyFileName(String fileName)
	{
		// Returns the piece after the last match, with trailing empty pieces dropped: a.pdf splits
		// to just a, giving a.
		String[] parts = Pattern.compile(".pdf").split(fileName);
				
		return parts[parts.length-1];
	}
	
	/**
	 * Same lookup as UserCertificateComparision, but keyed by userAliasName instead of
	 * AssignedAliasName.
	 */
	public  String UserCertificate(DSCModel dSCModel)
	{
		String uAlias = ""; 
		String CertificateToUpload="";
		
		KeyStore keystore=dSCModel.getKeystore();
		uAlias = dSCModel.getUserAliasName();	
		
		Provider p = keystore.getProvider();		
		dSCModel.setProviderName(p.getName());
					
		
		try 
		{
			Certificate certificate =keystore.getCertificate(uAlias);
			if (certificate == null) throw new KeyStoreException("No certificate under alias " + uAlias);
			
			byte [] byteCertificateArray = certificate.getEncoded();
			
			String certificateEncodeToStringBase64=ByteArrayToStringBase64(byteCertificateArray);

			

		
			dSCModel.setCertificateToUpload(certificateEncodeToStringBase64);
				
			CertificateToUpload=certificateEncodeToStringBase64;
			
			
		}catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}		
		return CertificateToUpload;
		
	}

	public void Test123()
	{
	JPanel panel = new JPanel();
	JLabel label = new JLabel("Enter a password:");
	JPasswordField pass = new JPasswordField(10);
	panel.add(label);
	panel.add(pass);
	String[] options = new String[]{"OK", "Cancel"};
	// With custom options the result is the chosen index. OK is 0, equal to JOptionPane.OK_OPTION;
	// Cancel, the default button, is 1; closing the dialog gives -1.
	int option = JOptionPane.showOptionDialog(null, panel, "The title",
	                         JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
	                         null, options, options[1]);
	if(option == JOptionPane.OK_OPTION)
	{
	    char[] password = pass.getPassword();
	    System.out.println("^^^^^^Password entered, length: ^^^^^^^^^" + password.length);
	    
	}
	}
	
	
	/**
	 * Signs the file at dest page by page and uploads it, recording USB_TRUE or USB_FAIL in the
	 * model. Exceptions from the chain lookup, the download step or opening the stamped file
	 * escape to the caller. Exceptions in the page loop and the upload are caught here.
	 */
	public void signPdfTemp(String src, 
			String dest, 
			boolean certified,
			boolean graphic,
			KeyStore keystore,
			DSCModel dscModel)
			throws GeneralSecurityException, IOException, DocumentException {		
		
			PdfReader reader;
			PdfStamper stamper;
			PdfSignatureAppearance appearance;
			String localURI = "file:///"+dest; 
			String alias =dscModel.getAssignedAliasName();
			UPLOAD_URL=dscModel.getUPLOAD_URL();

		
		PrivateKey pk = null;
		
		try {
			// A NullPointerException from the key lookup is only printed and pk stays null, so the
			// failure shows up later inside the caught page loop.
			pk = (PrivateKey) keystore.getKey(alias, "PASSWORD".toCharArray());
		} catch (NullPointerException e) {
			System.out.println("localNullPointerException"+e.getMessage());
		}
		Certificate[] chain = keystore.getCertificateChain(alias);
		
		// Writes the QR-stamped copy of ORIGINAL to dest, which the loop below then signs in
		// place.
		fileDownloadFromUrlPdfReader(ORIGINAL, dest,dscModel.getQRcodeString());
		
		
		
		reader = new PdfReader(localURI);
		try
		{
			// Adds a visible signature on every page, re-reading the file signed so far
			for (int i = 1; i <= reader.getNumberOfPages(); i++) 
			{			
				if (i>1) 
				{
					reader = new PdfReader(localURI);
				}
					
				String tempDir=System.getProperty("java.io.tmpdir");
				
				String	TempFileToCreate = tempDir+"test";
			
				// Append mode adds each signature as an incremental update, so signatures on
				// earlier pages stay valid. The file in java.io.tmpdir holds the output during
				// signing in place of memory. '\0' keeps the reader's PDF version.
				stamper = PdfStamper.createSignature(reader, new FileOutputStream(dest), '\0',new File(TempFileToCreate), true);
				appearance = stamper.getSignatureAppearance();
				// Page i gets its own box at the same model coordinates. The null field name lets
				// iText generate a fresh field name for each signature.
				appearance.setVisibleSignature(new Rectangle(dscModel.getLlx(), dscModel.getLly(), dscModel.getUrx(), dscModel.getUry()), i, null);
				
				// Hashing and signing with the key go through the SunMSCAPI provider, while the
				// digest of the document's byte ranges is computed with Bouncy Castle.
				ExternalSignature es = new PrivateKeySignature(pk, "SHA-256", "SunMSCAPI");			
				ExternalDigest digest = new BouncyCastleDigest();
				
				// Detached CMS signature with no CRLs, OCSP response or timestamp. An estimated
				// size of 0 lets iText choose the space it reserves.
				MakeSignature.signDetached(appearance, digest, es, chain, null, null,null, 0, MakeSignature.CryptoStandard.CMS);
			}		
			// Runs only after every page is signed. A non-200 answer throws, and the catch below
			// turns the status into USB_FAIL.
			FileUploadMethod(dest, UPLOAD_URL, dscModel.getSecurityToken(), dscModel.getJSessionID());
			dscModel.setTokenStatus("USB_TRUE");
		}catch (Exception e) {
			dscModel.setTokenStatus("USB_FAIL");
			System.out.println("Exception takingn place over here  4");
			System.out.println("exception-----------"+e);
			
		}

	}

	
	public void fileDownloadFromUrl(String urlString, String dest)
	{
		
		try {
			URL url = new URL(urlString);
			InputStream in = url.openStream();
			
			// Copies the stream in 1024-byte chunks until read returns -1. An IOException is
			// printed and not rethrown.
			FileOutputStream fos = new FileOutputStream(new File(dest));
			int length=-1;
			byte[] buffer = new byte[1024];
			
			while ((length = in.read(buffer)) > -1) 
			{
				fos.write(buffer, 0, length);
			}
			
			fos.close();
			in.close();

			
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
	}
	public void fileDownloadFromUrlPdfReader(String urlString, String dest, String QRcodeString) throws IOException, DocumentException
	{
		PdfReader pdfReader;
		PdfStamper pdfStamper;
		Image image = null;
		
		try {
			System.out.println("______urlString______"+urlString);			
			System.out.println("________dest_______"+dest);			
			URL url = new URL(urlString);

			// Reads the PDF straight from the URL. The QR image is drawn under each page's content
			// at the origin, the lower-left corner in PDF coordinates. Closing the stamper writes
			// dest.
			pdfReader = new PdfReader(url);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(dest));
			image = ExportQrCodeObject(QRcodeString);
			image.setAbsolutePosition(0, 0);

			for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) 
			{
				pdfStamper.getUnderContent(i).addImage(image);
			}

			pdfStamper.close();
			
		} catch (IOException e) {			
			e.printStackTrace();
			throw e;
		} catch (DocumentException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public static Image ExportQrCodeObject(String QRcodeString)
	{
		BarcodeQRCode qrCode = new BarcodeQRCode(QRcodeString, 1, 1,null);
		Image qrImage = null;
		// On BadElementException the error is printed and null is returned.
		try {
			qrImage = qrCode.getImage();
			System.out.println(qrImage.getUrl());
		} catch (BadElementException e) {			
			e.printStackTrace();
		}

		return qrImage;
	}
		
	
    /**
     * Saves the body of an HTTP 200 response into saveDir. Any other code writes nothing, but the
     * connection is still disconnected.
     */
    public static void downloadFile(String fileURL, String saveDir)  
            throws IOException {  
        URL url = new URL(fileURL);  
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();  
        int responseCode = httpConn.getResponseCode();  
 
        if (responseCode == HttpURLConnection.HTTP_OK) {  
            String fileName = "";  
            String disposition = httpConn.getHeaderField("Content-Disposition");
            String contentType = httpConn.getContentType();  
            int contentLength = httpConn.getContentLength();  
 
            if (disposition != null) {  
                int index = disposition.indexOf("filename=");  
                if (index > 0) {  
                    // For attachment; filename="report.pdf", index + 10 skips filename= and the
                    // opening quote, and length - 1 drops the closing quote, giving report.pdf.
                    fileName = disposition.substring(index + 10,  
                            disposition.length() - 1);  
                }  
            } else {  
                // Without the header, the name is the last path segment of the URL.
                fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,  
                        fileURL.length());  
            }  
 
            // getName keeps only the last path element, so a name that carries directories is
            // reduced to its file part.
            fileName = new File(fileName).getName();  
            InputStream inputStream = httpConn.getInputStream();  
            String saveFilePath = saveDir + File.separator + fileName;  
             
            FileOutputStream outputStream = new FileOutputStream(saveFilePath);  
 
            int bytesRead = -1;  
            byte[] buffer = new byte[BUFFER_SIZE];  
            while ((bytesRead = inputStream.read(buffer)) != -1) {  
                outputStream.write(buffer, 0, bytesRead);  
            }  
 
            outputStream.close();  
            inputStream.close();  
 
        }  
        httpConn.disconnect();  
    } 
    
    static final int BUFFER_SIZE = 4096;  
	
	
	
	
	public void CreateSignatureTemp(DSCModel dscModel)
	{		
		
		String tempDir=System.getProperty("java.io.tmpdir");
		
		KeyStore keystore=dscModel.getKeystore();
		
		// SIGNED1 becomes the temp directory followed by the URL's last segment, for example
		// a.pdf.
		ORIGINAL=dscModel.getPdfPathOriginal();
		String ExtractFileNameFromUrlString=ExtractFileNameFromUrl(ORIGINAL);
		SIGNED1 = tempDir+ExtractFileNameFromUrlString;        
		
		
		try {
			// Registers Bouncy Castle for the digest used in signing. addProvider makes no change
			// when a provider of that name is already installed, so repeated requests add it once.
			Security.addProvider(new BouncyCastleProvider());
			this.signPdfTemp(ORIGINAL, SIGNED1, false, false, keystore, dscModel);
			
			
			
		}
		catch (Exception e) {
			System.out.println("Exception takingn place over here  1");
			System.out.println("exception-----------"+e);
			dscModel.setTokenStatus("USB_FAIL");
		}
		
	
	}
	
	/**
	 * POSTs the file with fileName, SecurityToken and a JSESSIONID cookie sent as request headers.
	 */
	public void FileUploadMethod(String FilePath, String UPLOAD_URL, String SecurityToken, String JSessionId) throws IOException
	{
		          
		try {		
			
            HttpURLConnection httpConn = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            
            File uploadFile = new File(FilePath);
            System.out.println("+++++SecurityToken++++++"+(SecurityToken != null ? "[set]" : "null"));
            
            System.out.println("*********************Before Url***************");
            
            System.out.println("********UPLOAD_URL********"+UPLOAD_URL);
            
            URL url = new URL(UPLOAD_URL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false);
            // setDoOutput(true) is required before getOutputStream, which otherwise throws
            // ProtocolException.
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("fileName", uploadFile.getName());
            httpConn.setRequestProperty("SecurityToken", SecurityToken);
            System.out.println("********JSessionId Added Valuer*****"+(JSessionId != null ? "[set]" : "null"));
            httpConn.setRequestProperty("Cookie", "JSESSIONID="+JSessionId);

            // The signed file is sent as the raw request body
            outputStream = httpConn.getOutputStream();            
            inputStream = new FileInputStream(uploadFile);
            
            byte[] buffer = new byte[BUFFER_SIZE]; 
            
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead); 
            }
                   
            outputStream.close();
            inputStream.close();
            
            System.out.println("*********************After Url***************");
            
            System.out.println("*******************httpConn.getURL()********************"+httpConn.getURL().toString());
            
            int responseCode = httpConn.getResponseCode();
            System.out.println("*********************responseCode***************"+responseCode);
            
            System.out.println("*******************httpConn.getURL()********************"+httpConn.getURL().toString());
             if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    httpConn.getInputStream()));
            // On 200, only the first line of the reply is read, and it is discarded.
            reader.readLine();
            reader.close();
            }
            httpConn.disconnect();
            // Any other code is raised as an IOException after disconnecting, which signPdfTemp
            // turns into USB_FAIL.
            if (responseCode != HttpURLConnection.HTTP_OK)
            	throw new IOException("Upload answered " + responseCode);
            
            
			}
		catch (IOException ioException) 
			{
				System.out.println("**error massage***"+ioException.getMessage());
				ioException.printStackTrace();
				throw ioException;
	        } 
		catch (Exception e) 
			{
	            System.out.println("**error massage***"+e.getMessage());
	            e.printStackTrace();
	            throw e;
	        }
				
	}
}
