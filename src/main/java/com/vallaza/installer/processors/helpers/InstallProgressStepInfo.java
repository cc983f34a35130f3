package com.vallaza.installer.processors.helpers;

/**
 * The last completed step of a component, as held by ProcessMonitor.
 */
public class InstallProgressStepInfo
{
    private int stepNumber;

    public InstallProgressStepInfo(int stepNumber)
    {
        this.stepNumber = stepNumber;
    }

    public int getStepNumber()
    {
        return stepNumber;
    }
}
