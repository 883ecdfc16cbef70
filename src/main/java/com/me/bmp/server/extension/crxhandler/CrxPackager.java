package com.me.bmp.server.extension.crxhandler;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Packs an extension zip into a signed CRX (version 2) file, the layout CrxHandler reads back:
 * "Cr24", version, public key length and signature length (little-endian 32-bit each), the RSA
 * public key (X.509 SubjectPublicKeyInfo), the SHA1withRSA signature of the zip, then the zip
 * itself. The extension id follows from the public key (CrxHandler.getCrxIdFromCRX), so the
 * private key is kept as a PKCS#8 ".pem" file and reused for later versions packed into the same
 * package folder. The package folders are served to agents, so the key stays out of them, under
 * conf/BrowserManager/crx-keys of the server home, named after the package folder.
 */
public class CrxPackager {

    private static final byte[] CRX_MAGIC = "Cr24".getBytes(StandardCharsets.US_ASCII);
    private static final int CRX_VERSION = 2;
    private static final int RSA_KEY_SIZE = 2048;
    private static final String PEM_BEGIN = "-----BEGIN PRIVATE KEY-----";
    private static final String PEM_END = "-----END PRIVATE KEY-----";

    private Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public CrxPackager() {
    }

    /**
     * Reads the zip at "zip_path" and writes the signed crx to "crx_path". The key is created on
     * the first call for a package folder, e.g. .../ManagedExtensions/42/extension.crx uses
     * conf/BrowserManager/crx-keys/42.pem.
     */
    public void createCrxFromZip(JSONObject jsonObject) throws Exception {
        final String zipPath = jsonObject.getString("zip_path");
        final String crxPath = jsonObject.getString("crx_path");
        final String keyDir = System.getProperty("server.home") + File.separator + "conf" + File.separator + "BrowserManager" + File.separator + "crx-keys";
        final String keyPath = keyDir + File.separator + new File(crxPath).getAbsoluteFile().getParentFile().getName() + ".pem";

        final KeyPair keyPair = getOrCreateKeyPair(keyPath);
        final byte[] zip = ApiFactoryProvider.getFileAccessAPI().readFile(zipPath);
        final byte[] publicKey = keyPair.getPublic().getEncoded();

        final Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(zip);
        final byte[] signature = signer.sign();

        final ByteBuffer header = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        header.put(CRX_MAGIC);
        header.putInt(CRX_VERSION);
        header.putInt(publicKey.length);
        header.putInt(signature.length);

        final ByteArrayOutputStream crx = new ByteArrayOutputStream(16 + publicKey.length + signature.length + zip.length);
        crx.write(header.array());
        crx.write(publicKey);
        crx.write(signature);
        crx.write(zip);
        ApiFactoryProvider.getFileAccessAPI().writeFile(crxPath, crx.toByteArray());
        logger.log(Level.INFO, "Packed {0} into {1}", new Object[]{zipPath, crxPath});
    }

    private KeyPair getOrCreateKeyPair(String keyPath) throws Exception {
        if (ApiFactoryProvider.getFileAccessAPI().isFileExists(keyPath)) {
            final String pem = new String(ApiFactoryProvider.getFileAccessAPI().readFile(keyPath), StandardCharsets.US_ASCII);
            final String base64 = pem.replace(PEM_BEGIN, "").replace(PEM_END, "").replaceAll("\\s", "");
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
            final RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
            final PublicKey publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(crtKey.getModulus(), crtKey.getPublicExponent()));
            return new KeyPair(publicKey, privateKey);
        }
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(RSA_KEY_SIZE);
        final KeyPair keyPair = generator.generateKeyPair();
        ApiFactoryProvider.getFileAccessAPI().createDirectory(new File(keyPath).getParent());
        final String pem = PEM_BEGIN + "\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keyPair.getPrivate().getEncoded())
                + "\n" + PEM_END + "\n";
        ApiFactoryProvider.getFileAccessAPI().writeFile(keyPath, pem.getBytes(StandardCharsets.US_ASCII));
        logger.log(Level.INFO, "Created the extension key {0}", keyPath);
        return keyPair;
    }
}
