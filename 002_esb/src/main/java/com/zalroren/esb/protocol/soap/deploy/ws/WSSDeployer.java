/*
 * Copies three bundled Axis2 module archives from the classpath into the directory named by the
 * WEB_SERVICE_MODULES property. A single eagerly created instance is reached through deployer().
 * initModules creates the directory and then calls initModulesFile once per archive.
 * initModulesFile streams each resource into a file of the same name.
 */
package com.zalroren.esb.protocol.soap.deploy.ws;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * WSSDeployer is a singleton that copies the bundled WSS modules into the
 * web service modules directory.
 */
public class WSSDeployer {

    private static final WSSDeployer _deployer = new WSSDeployer();

    /**
     * Relative to this class's package, as getResourceAsStream resolves names that do not start
     * with a slash.
     */
    private static final String RESOURCE_MODULES_PATH = "modules/";

    private static final String RESOURCE_MODULES_RAMPART = "rampart-1.6.2.mar";
    private static final String RESOURCE_MODULES_RAHAS = "rahas-1.6.2.mar";
    private static final String RESOURCE_MODULES_ADDRESSING = "addressing-1.6.2.mar";

    private WSSDeployer() {
    }

    public static WSSDeployer deployer() {
        return _deployer;
    }

    public void initModules() {
        String WEB_SERVICE_MODULES = Environment.properties().getProperty(
                ExtProperty.WEB_SERVICE_MODULES);
        File serviceModulesFile = new File(WEB_SERVICE_MODULES);
        // Copying happens only when the directory is absent; if the directory already exists,
        // nothing is copied even when archives are missing from it.
        if (!serviceModulesFile.exists()) {
            serviceModulesFile.mkdirs();
            this.initModulesFile(RESOURCE_MODULES_ADDRESSING);
            this.initModulesFile(RESOURCE_MODULES_RAHAS);
            this.initModulesFile(RESOURCE_MODULES_RAMPART);
        }
    }

    private void initModulesFile(String filePath) {
        InputStream is = this.getClass().getResourceAsStream(RESOURCE_MODULES_PATH+filePath);
        try {
            String WEB_SERVICE_MODULES = Environment.properties().getProperty(
                    ExtProperty.WEB_SERVICE_MODULES);
            // The property value is joined to the file name with no separator, so it must end with
            // one: "mods/" yields "mods/rampart-1.6.2.mar".
            File moduleFile = new File(WEB_SERVICE_MODULES + filePath);
            // An existing file is left as it is and never overwritten.
            if (!moduleFile.exists()) {
                moduleFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(moduleFile);
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                byte[] bytes = new byte[1024];
                int len = is.read(bytes);
                while (len != -1) {
                    fos.write(bytes, 0, len);
                    len = is.read(bytes);
                }
                fos.flush();
                fos.close();
            }
            is.close();
        } catch (IOException e) {
            // The failure is only logged, and each archive has its own try, so a failure on one
            // archive does not stop the others.
            ESBUtils.recordException(e);
        }
    }


}
