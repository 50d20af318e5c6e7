package example;

import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.grs.service.GRSService;
import com.huawei.devecospace.commoncbb.grs.service.IBackUpUrl;
import com.huawei.devecospace.commoncbb.log.audit.Audit;
import com.huawei.devecospace.commoncbb.util.DecryptUtil;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * Common components example: an audited bean method, a GRS lookup against the stand-in server
 * (stubs/GrsUploadStandIn.java in http mode on 18480) and the decryption of a text that
 * examples/SecurityExample.java encrypted, through the rk/ and work.json of the working directory.
 * Argument: the legacy hex cipher text that SecurityExample prints.
 */
@SpringBootApplication(scanBasePackages = {"example", "com.huawei.devecospace.commoncbb.grs",
    "com.huawei.devecospace.commoncbb.util"})
public class CommonComponentsExample {
    private static final String SERVICE = "com.huawei.devecostudio.tracelog";

    public static void main(String[] args) {
        SpringApplication.run(CommonComponentsExample.class, args).close();
    }

    @Bean
    JSONObject grsBackup() {
        return JSONObject.parseObject("{\"DR1\":{\"services\":{\"" + SERVICE + "\":{\"ROOT\":\"https://backup.example\"}}}}");
    }

    @Bean
    JSONObject grsCountry() {
        return JSONObject.parseObject("{\"DR1\":{\"countries\":[\"CN\"]}}");
    }

    @Bean
    CommandLineRunner run(Projects projects, GRSService grsService, IBackUpUrl backUpUrlByCountryImpl) {
        return args -> {
            System.out.println("audited call returned: " + projects.delete("42", "alice"));
            System.out.println("GRS url: " + grsService.synGetGrsUrl(SERVICE, "ROOT", "CN", backUpUrlByCountryImpl));
            System.out.println("GRS url (cache): " + grsService.synGetGrsUrl(SERVICE, "ROOT", "CN", backUpUrlByCountryImpl));
            if (args.length > 0) {
                System.out.println("decrypted: " + DecryptUtil.decryptPassword(args[0], "aes_key", "AES_CBC"));
            }
        };
    }

    /**
     * A bean whose method is audited.
     */
    @Component
    public static class Projects {
        @Audit(operation = "delete project", message = "Delete project {#id} of {#owner}")
        public String delete(String id, String owner) {
            return "deleted " + id;
        }
    }
}
