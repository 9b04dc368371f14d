// Stands for Apache Tika's org.apache.tika.metadata.Metadata (Tika is not in the pom): names with one
// or more values each; add appends a value.
package org.apache.tika.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Metadata {
    private final Map<String, List<String>> values = new LinkedHashMap<>();

    public void add(String name, String value) {
        values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    public String[] getValues(String name) {
        List<String> list = values.get(name);
        return list == null ? new String[0] : list.toArray(new String[0]);
    }
}
