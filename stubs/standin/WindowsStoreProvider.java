// Stand-in for the JRE's SunMSCAPI provider on Windows (the user's certificate store and USB token),
// which no machine here has. Its KeyStore "Windows-MY" reads a PKCS#12 file instead of the store,
// and its Signature "SHA256withRSA" hands on to the JDK's own. Registered with Security.addProvider,
// the part the JRE plays on Windows.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public class WindowsStoreProvider extends Provider
{
	private static final long serialVersionUID = 1L;

	public WindowsStoreProvider()
	{
		super("SunMSCAPI", "1.0", "Stand-in for the Windows certificate store");
		put("KeyStore.Windows-MY", Store.class.getName());
		put("Signature.SHA256withRSA", Sha256WithRsa.class.getName());
	}

	/** The store's entries come from the file in -Dwindows.my.file (password -Dwindows.my.password). */
	public static class Store extends KeyStoreSpi
	{
		private KeyStore file;
		private char[] password;

		public void engineLoad(InputStream stream, char[] ignored) throws IOException
		{
			password = System.getProperty("windows.my.password", "changeit").toCharArray();
			try (InputStream in = new FileInputStream(System.getProperty("windows.my.file", "stubs/token.p12")))
			{
				file = KeyStore.getInstance("PKCS12");
				file.load(in, password);
			}
			catch (java.security.GeneralSecurityException e)
			{
				throw new IOException(e);
			}
		}

		// Like the Windows store, the password handed in is not used: the token asks for its own PIN.
		public Key engineGetKey(String alias, char[] ignored)
		{
			try
			{
				return file.getKey(alias, password);
			}
			catch (java.security.GeneralSecurityException e)
			{
				return null;
			}
		}

		public Certificate[] engineGetCertificateChain(String alias) { return call(() -> file.getCertificateChain(alias)); }
		public Certificate engineGetCertificate(String alias) { return call(() -> file.getCertificate(alias)); }
		public Enumeration<String> engineAliases() { return call(() -> file.aliases()); }
		public boolean engineContainsAlias(String alias) { return call(() -> file.containsAlias(alias)); }
		public int engineSize() { return call(() -> file.size()); }
		public boolean engineIsKeyEntry(String alias) { return call(() -> file.isKeyEntry(alias)); }
		public boolean engineIsCertificateEntry(String alias) { return call(() -> file.isCertificateEntry(alias)); }
		public String engineGetCertificateAlias(Certificate cert) { return call(() -> file.getCertificateAlias(cert)); }
		public Date engineGetCreationDate(String alias) { return call(() -> file.getCreationDate(alias)); }

		// The applet only reads the store.
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw readOnly(); }
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw readOnly(); }
		public void engineSetCertificateEntry(String alias, Certificate cert) { throw readOnly(); }
		public void engineDeleteEntry(String alias) { throw readOnly(); }
		public void engineStore(OutputStream stream, char[] password) { throw readOnly(); }

		private static UnsupportedOperationException readOnly()
		{
			return new UnsupportedOperationException("the Windows store stand-in is read-only");
		}

		private interface Read<T> { T get() throws java.security.KeyStoreException; }

		private static <T> T call(Read<T> read)
		{
			try
			{
				return read.get();
			}
			catch (java.security.KeyStoreException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** SHA256withRSA with the token's key, computed by the JDK's SunRsaSign provider. */
	public static class Sha256WithRsa extends SignatureSpi
	{
		private final Signature jdk;

		public Sha256WithRsa() throws java.security.GeneralSecurityException
		{
			jdk = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		}

		protected void engineInitSign(PrivateKey key) throws InvalidKeyException { jdk.initSign(key); }
		protected void engineInitVerify(PublicKey key) throws InvalidKeyException { jdk.initVerify(key); }
		protected void engineUpdate(byte b) throws SignatureException { jdk.update(b); }
		protected void engineUpdate(byte[] b, int off, int len) throws SignatureException { jdk.update(b, off, len); }
		protected byte[] engineSign() throws SignatureException { return jdk.sign(); }
		protected boolean engineVerify(byte[] sig) throws SignatureException { return jdk.verify(sig); }
		@Deprecated protected void engineSetParameter(String param, Object value) { throw new UnsupportedOperationException(); }
		@Deprecated protected Object engineGetParameter(String param) { throw new UnsupportedOperationException(); }
	}
}
