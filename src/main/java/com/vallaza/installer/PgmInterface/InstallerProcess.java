package com.vallaza.installer.PgmInterface;

/**
 * The older form of a javaclass step plugin: RunInstall gets the step's resolved arguments and
 * returns the step's result code (0 = success).
 */
public interface InstallerProcess
{
    public int RunInstall(String[] args);
}
