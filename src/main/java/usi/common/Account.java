/*
 * Holds one user's login record in public fields: index, user name, password, group access bits
 * and an admin flag. Accounts sort alphabetically by user name and print as that name.
 */
package usi.common;

public class Account implements Comparable {

    public int index;
    public String uname;
    public String pwd;
    //1 means that is allowed to access to that group
    public BitField groups;
    //true if the user has administration privileges
    public boolean admin;

    private Account() {
    }

    public Account(int index, String uname, String pwd, BitField groups, boolean admin) {
        this.index = index;
        this.uname = uname;
        this.pwd = pwd;
        this.groups = groups;
        this.admin = admin;
    }

    @Override
    public String toString() {
        return uname;
    }

    /**
     * Orders case-sensitively through String.compareTo on uname, so "Zed" sorts before "adam". Any
     * argument that is not an Account, null included, throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) throws ClassCastException {
        if (o instanceof Account) {
            return uname.compareTo(((Account) o).uname);
        } else {
            throw new ClassCastException("An object of 'Account' type expected");
        }
    }
}
