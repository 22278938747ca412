/*
 * Verifies a detached OpenPGP signature with Bouncy Castle over data that is fed in pieces. init
 * finds the public key whose key id matches the signature among the key rings a PgpKeyManager
 * returns, and binds the signature to that key. update then feeds the signed bytes and verify
 * checks them, so calls must go in the order init, any number of updates, then verify. The bound
 * signature is kept in one field that all these calls share.
 */
package com.lf.commons.license;

import com.didisoft.pgp.KeyPairInformation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchProviderException;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.FileUtils;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

public class DetachedSignatureVerifier  {
  /**
   * Null until init finds a matching key; update and verify use this field directly, so they need
   * a successful init first.
   */
  private PGPSignature sig = null;

  public void init(PgpKeyManager pkm, PGPSignature signature) throws PGPException, NoSuchProviderException {
    if (signature == null || pkm == null) {
      throw new NullPointerException();
    }
    
    // Checked before any key lookup; when it fails, the localized COMMONS-0025 message is printed
    // to stderr and also thrown.
    if (!PgpKeyManager.isStrongCryptoAvailable()) {
      CommonsCore core = CommonsCore.getInstance();
      String msg = core.getMessages().getMessage("COMMONS-0025", core.getLocale(), true);
      System.err.println(msg);
      throw new PGPException(msg);
    }
    
    KeyPairInformation[] pkis = pkm.getKeysByUserId(null);
    // The first ring that holds a public key with the signature's key id wins: the signature is
    // initialised with that key through the "BC" provider and init returns.
    for (KeyPairInformation pki : pkis) {
      PGPPublicKey pub = pki.getRawPublicKeyRing().getPublicKey(signature.getKeyID());
      if (pub != null) {
        sig = signature;
        sig.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"), pub);
        return;
      }
    }
    // Reached only when no ring matched, so sig keeps whatever value it had before.
    String keyId = PgpHelper.formatKeyId(signature.getKeyID());
    throw new PGPException("The signature key with key id '" + keyId + "' could not be found");
  }
  
  public void update(byte[] data) throws PGPException {
    update(data, 0, data.length);
  }
  
  public void update(byte[] data, int off, int len) throws PGPException {
    sig.update(data, off, len);
  }
  
  /**
   * A mismatch returns false; any PGPException from the underlying check is replaced by one with a
   * fixed message.
   */
  public boolean verify() throws PGPException {
    try {
      return sig.verify();
    } catch (PGPException pgpe) {
      throw new PGPException("Error finishing detached signature for verification");
    }
  }
  
  public PGPSignature getSignature() {
    return sig;
  }

  /**
   * Round trip: signs the sample text as the named user, prints the signature bytes, then verifies
   * the same ISO-8859-1 bytes with this class and prints the result.
   */
  public static void main(String[] args) throws Exception {
    String lic = "The quick brown fox jumps over the lazy frog.";
    System.out.println("[" + lic + "]");
    String encoding = StandardCharsets.ISO_8859_1.toString();
    
    String name = "Commons Ant Client <commons-ant-client@vendor.example>";
    
    PgpKeyManager pkm = new PgpKeyManager("password", new File("C:\\Temp"));

    byte[] data = FileUtils.readFileBytes(new File("L:\\lf\\commons\\build\\crypto\\ant\\client.sec"));
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    pkm.importKeyRing(bais);
    
    byte[] rdata = FileUtils.readFileBytes(new File("L:\\lf\\commons\\build\\crypto\\ant\\client.random"));
    String keyId = PgpHelper.formatKeyId(pkm.getKeyByUserId(name).getKeyID());
    pkm.setPassphraseProvider(new RandomSeed(keyId, rdata, 64));
    
    PgpDetachedSigner sigGen = new PgpDetachedSigner();
    sigGen.initSigner(pkm, name);
    
    sigGen.update(lic.getBytes(encoding));
    String version = "License Manager 1.6.3 Build 123";
    sigGen.finish(version);
    
    byte[] asc = sigGen.getSignatureBytes(true);
    System.out.println(new String(asc, encoding));
    
    DetachedSignatureVerifier ver = new DetachedSignatureVerifier();
    ver.init(pkm, sigGen.getSignature());
    ver.update(lic.getBytes(encoding));
    boolean verified = ver.verify();
    
    System.out.println("verified? " + verified);
  }


}
