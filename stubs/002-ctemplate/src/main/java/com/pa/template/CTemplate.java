/*
 * Stand-in (stubs/002-ctemplate) for the outside HTML template library's com.pa.template.CTemplate,
 * which no registry serves. It reads an HTML file in which each named component is written
 * <!--$NAME$-->; Print writes the file with each component replaced by its value.
 */
package com.pa.template;

import com.pa.html.CTextVar;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CTemplate {

    private static final Pattern COMPONENT = Pattern.compile("<!--\\$([A-Za-z0-9_]+)\\$-->");

    private final String text;
    private final Map<String, CTextVar> components = new LinkedHashMap<>();
    private String baseHref;

    public CTemplate(String fileName) throws IOException {
        text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
        Matcher m = COMPONENT.matcher(text);
        while (m.find()) {
            components.putIfAbsent(m.group(1), new CTextVar());
        }
    }

    /** A base href written in the head of the page; null writes none. */
    public void SetBaseHref(String baseHref) {
        this.baseHref = baseHref;
    }

    /** The component of that name, or null when the template has none. */
    public Object GetComponent(String name) {
        return components.get(name);
    }

    public void Print(OutputStream out) throws IOException {
        String page = text;
        if (baseHref != null) {
            page = page.replaceFirst("(?i)<head>", "<head><base href=\"" + baseHref + "\">");
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = COMPONENT.matcher(page);
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(components.get(m.group(1)).toString()));
        }
        m.appendTail(sb);
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
