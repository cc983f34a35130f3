package com.vallaza.installer.PgmInterface;

/**
 * A class named by a javaclass step. It needs a public no-argument constructor; Run gets the
 * step's resolved arguments and returns the step's result code (0 = success).
 */
public interface StepPlugin
{
    public int Run(String[] args);
}
