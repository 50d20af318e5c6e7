import com.huawei.basecloud.cloudsoa.security.cipher.AESCryptor;
import com.huawei.basecloud.cloudsoa.security.cipher.CipherTextCodec;
import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.hmac.Hmac;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.workkey.KeyGenerator;
import com.huawei.basecloud.cloudsoa.security.workkey.RootKeyMgr;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyJsonConfig;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyMgr;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyProvider;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Security library example. Makes a root-key folder rk/ (v1 layout, random components) and a
 * work-key file work.json in the current directory, unless work.json is already there; loads
 * them as the "local" key provider; encrypts and decrypts a text by label; computes an HMAC by
 * label; and prints a legacy hex cipher text (AES_CBC, "IV:cipher") of label "aes_key" that
 * DecryptUtil.decryptPassword(hex, "aes_key", "AES_CBC") decrypts through the same rk/ and
 * work.json.
 */
public class SecurityExample {
    public static void main(String[] args) throws Exception {
        if (!new File("work.json").exists()) {
            for (String file : new String[] {"apple/a.txt", "boy/b.txt", "cat/c.txt", "dog/d.txt"}) {
                Path path = Paths.get("rk", "v1", file);
                Files.createDirectories(path.getParent());
                // each component: 128 random hex characters (64 bytes)
                String component = KeyGenerator.generate() + KeyGenerator.generate()
                        + KeyGenerator.generate() + KeyGenerator.generate();
                Files.write(path, component.getBytes(StandardCharsets.UTF_8));
            }
            RootKeyMgr rootKeyMgr = new RootKeyMgr();
            rootKeyMgr.load("rk");
            WorkKeyMgr workKeyMgr = new WorkKeyMgr(rootKeyMgr);
            workKeyMgr.createWorkKey(WorkKeyType.SINGLE, "aes_key", "AES key of the example");
            workKeyMgr.updateKey("aes_key", KeyGenerator.generate());
            workKeyMgr.createWorkKey(WorkKeyType.HA, "hmac_key", "HMAC key of the example");
            workKeyMgr.updateKey("hmac_key", KeyGenerator.generate());
            String json = new WorkKeyJsonConfig(workKeyMgr, rootKeyMgr).serializer();
            Files.write(Paths.get("work.json"), json.getBytes(StandardCharsets.UTF_8));
        }
        KeyStorage.getInstance().addProvider(new WorkKeyProvider("rk", "work.json"));

        String text = args.length > 0 ? args[0] : "hello, security";
        AESCryptor gcm = new AESCryptor.Builder().withAlg(CryptoAlg.AES_GCM).withKey("aes_key").build();
        String cipherText = gcm.encrypt().from(text).toBase64();
        System.out.println("encrypted: " + cipherText);
        System.out.println("decrypted: " + gcm.decrypt().fromBase64(cipherText).toRawString());

        String mac = Hmac.newInstance("hmac_key").hmac().from(text).toHex();
        System.out.println("hmac:      " + mac + " (verified: "
                + Hmac.newInstance("hmac_key").verify().from(text).expectHex(mac) + ")");

        AESCryptor cbc = new AESCryptor.Builder().withAlg(CryptoAlg.AES_CBC).withKey("aes_key")
                .withLegacyCipherTextCodec(CipherTextCodec.WITH_SEP).build();
        System.out.println("legacy hex (aes_key, AES_CBC): " + cbc.encrypt().from(text).toHex());
    }
}
