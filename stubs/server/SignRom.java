// Test-data tool for the stub server (not part of the app): signs a ROM zip the way
// android.os.RecoverySystem.verifyPackage checks it. The whole file, up to the archive
// comment's length field, is signed (SHA256withRSA); the signature, a detached PKCS#7
// SignedData holding the certificate, goes into the zip comment, followed by a 6-byte footer:
// signature start counted from the end (2 bytes LE), 0xff 0xff, comment length (2 bytes LE).
//
// Run: java --add-exports java.base/sun.security.pkcs=ALL-UNNAMED \
//           --add-exports java.base/sun.security.x509=ALL-UNNAMED \
//           SignRom.java <in.zip> <out.zip> <keystore.p12> <password> <alias>

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.x509.AlgorithmId;
import sun.security.x509.X500Name;

public class SignRom {
    public static void main(String[] args) throws Exception {
        byte[] zip = Files.readAllBytes(Paths.get(args[0]));
        int n = zip.length;
        // the unsigned zip must end with an end-of-central-directory record without comment
        if (zip[n - 22] != 'P' || zip[n - 21] != 'K' || zip[n - 20] != 5 || zip[n - 19] != 6
                || zip[n - 2] != 0 || zip[n - 1] != 0) {
            throw new IllegalArgumentException(args[0] + ": zip with a comment, or not a zip");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
            ks.load(in, args[3].toCharArray());
        }
        PrivateKey key = (PrivateKey) ks.getKey(args[4], args[3].toCharArray());
        X509Certificate cert = (X509Certificate) ks.getCertificate(args[4]);

        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(zip, 0, n - 2);
        SignerInfo info = new SignerInfo(X500Name.asX500Name(cert.getIssuerX500Principal()),
                cert.getSerialNumber(), AlgorithmId.get("SHA-256"), AlgorithmId.get("RSA"),
                signer.sign());
        PKCS7 block = new PKCS7(new AlgorithmId[] {AlgorithmId.get("SHA-256")},
                new ContentInfo(ContentInfo.DATA_OID, null),
                new X509Certificate[] {cert}, new SignerInfo[] {info});
        ByteArrayOutputStream sig = new ByteArrayOutputStream();
        block.encodeSignedData(sig);
        byte[] s = sig.toByteArray();

        int commentSize = s.length + 6;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(zip, 0, n - 2);
        out.write(commentSize & 0xff);
        out.write(commentSize >> 8);
        out.write(s);
        out.write(new byte[] {(byte) commentSize, (byte) (commentSize >> 8), (byte) 0xff,
                (byte) 0xff, (byte) commentSize, (byte) (commentSize >> 8)});
        byte[] signed = out.toByteArray();
        // the verifier refuses an end-of-central-directory marker inside the comment
        for (int i = n - 18; i < signed.length - 3; i++) {
            if (signed[i] == 'P' && signed[i + 1] == 'K' && signed[i + 2] == 5 && signed[i + 3] == 6) {
                throw new IllegalStateException("signature holds an EOCD marker; change the zip");
            }
        }
        Files.write(Paths.get(args[1]), signed);
        System.out.println("signed " + args[1] + " (" + s.length + "-byte signature block)");
    }
}
