/*
 * Helpers around install4j's runtime API. One reads compiler variables with a system-property
 * fallback. The other replaces the installer's message bundle with a copy in which selected keys
 * are overridden.
 */
package com.norravio.cs.executer.utils;

import com.install4j.api.launcher.Variables;
import com.install4j.runtime.installer.frontend.Messages;
import com.install4j.runtime.installer.frontend.VariableResourceBundleWrapper;
import com.install4j.runtime.util.FileResourceBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Install4JApiUtils {


    private Install4JApiUtils() {
    }

    public static String getCompilerVariable(String variableName) {
        try {
            return Variables.getCompilerVariable(variableName);
        } catch (Exception e) {
            // The catch means the install4j lookup can throw, and then a JVM system property with
            // the same name is returned instead, which is null when unset.
            return System.getProperty(variableName);
        }
    }

    public static void overrideMessageProperties(List<Map.Entry<String, String>> overrideProperties) {
        if (overrideProperties == null || overrideProperties.isEmpty()) return;
        VariableResourceBundleWrapper resBundle = Messages.getMessagesInternal();
        ByteArrayOutputStream output = null;
        ByteArrayInputStream input = null;
        try {
            Properties props = new Properties();
            // Copies every current message into Properties and overlays the overrides; for a
            // duplicate key the later entry wins. It then round-trips through store and a byte
            // stream to build the new FileResourceBundle.
            resBundle.keySet().forEach(k -> props.put(k, resBundle.getString(k)));
            for (Map.Entry<String, String> entry : overrideProperties) {
                props.setProperty(entry.getKey(), entry.getValue());
            }
            output = new ByteArrayOutputStream();
            props.store(output, null);
            input = new ByteArrayInputStream(output.toByteArray());
            Messages.setMessages(new FileResourceBundle(input, null));
        } catch (Exception ignored) {
            // Any failure, including a null key or value rejected by Properties, reinstalls the
            // original bundle.
            Messages.setMessages(resBundle);
        } finally {
            FileOutputStreamUtils.close(input);
            FileOutputStreamUtils.close(output);
        }
    }

}
