package com.vallaza.installer;

import com.vallaza.installer.PgmInterface.StepPlugin;

import java.io.FileWriter;

/** javaclass step plugin of the jobs test: writes args[1] into the file args[0]. */
public class MarkerPlugin implements StepPlugin {
    public int Run(String[] args) {
        try (FileWriter w = new FileWriter(args[0])) {
            w.write(args[1]);
            return 0;
        } catch (Exception e) {
            return 3;
        }
    }
}
