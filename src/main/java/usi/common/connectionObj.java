package usi.common;

/**
 * A saved connection to a controller: a name and its IP address.
 */
public class connectionObj {

    private String name;
    private String ip;

    public connectionObj(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }
}
