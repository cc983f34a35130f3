package com.vallaza.installer.processors.helpers;

/**
 * User, host and password of a remote program step ("user@host"). The values are kept as written
 * in the manifest; PgmProcessor resolves their $ references when the step runs.
 */
public class RemoteHostConnectInfo
{
    private String user;
    private String host;
    private String password;

    public RemoteHostConnectInfo()
    {
    }

    /**
     * "user@host" sets both; a value without '@' is taken as the host alone.
     */
    public void parseConnectString(String connectString)
    {
        if (connectString == null)
            return;
        int at = connectString.indexOf('@');
        if (at >= 0)
        {
            user = connectString.substring(0, at).trim();
            host = connectString.substring(at + 1).trim();
        }
        else
            host = connectString.trim();
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getUser()
    {
        return user;
    }

    public String getHost()
    {
        return host;
    }

    public String getPassword()
    {
        return password;
    }
}
