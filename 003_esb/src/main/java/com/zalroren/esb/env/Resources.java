/*
 * Built by Environment from the repository path; directory creation happens only at construction,
 * and later registrations append to an in-memory list.
 */
package com.zalroren.esb.env;

import java.io.File;
import java.util.LinkedList;

/**
 * Ensures the repository directory exists and records extra resource paths.
 *
 */
public class Resources {
    
    private final LinkedList<String> _externResources;

    protected Resources(String baseRepositoryPath) {
        initEngineResource(baseRepositoryPath);
        _externResources = new LinkedList<String>();
    }
    
    private void initEngineResource(String baseRepositoryPath) {
        // A null path makes the File constructor throw NullPointerException before this check.
        File repositoryDir = new File(baseRepositoryPath);
        if (!repositoryDir.exists()) {
            repositoryDir.mkdirs();
        }
    }

    public void registerExtraResource(String path) {
        _externResources.add(path);
    }
    
    public String[] getExtraResources() {
        // Copies the paths in registration order, duplicates included.
        return _externResources.toArray(new String[0]);
    }

}
