/*
 * Stand-in for the major KVM switch: its FTP server (port 21, the port the Major configuration
 * tool always uses), through which the tool reads and writes the configuration files
 * (config.sys, default.sys, config01.sys ... config08.sys). Served by Apache FtpServer on the
 * stand-in's data directory; logins are checked against the users of the active configuration
 * (config.sys) and only users with the administrator right may write. Replaces the switch's FTP
 * service.
 */
package de.welberen.draco.stubs.devices.major;

import java.io.Closeable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

final class MajorFtp implements Closeable {

    private final FtpServer server;
    private final int port;

    MajorFtp(final MajorState state, final InetAddress bind, final int port) throws FtpException {
        final ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(bind.getHostAddress());
        listener.setPort(port);
        final org.apache.ftpserver.listener.Listener l = listener.createListener();
        final FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", l);
        factory.setUserManager(new Users(state));
        server = factory.createServer();
        server.start();
        this.port = l.getPort();
    }

    int port() {
        return port;
    }

    @Override
    public void close() {
        server.stop();
    }

    private static final class Users implements UserManager {
        private final MajorState state;

        Users(final MajorState state) {
            this.state = state;
        }

        @Override
        public User authenticate(final Authentication authentication) throws AuthenticationFailedException {
            if (!(authentication instanceof UsernamePasswordAuthentication)) {
                throw new AuthenticationFailedException("only user and password logins");
            }
            final UsernamePasswordAuthentication a = (UsernamePasswordAuthentication) authentication;
            final String name = a.getUsername() == null ? "" : a.getUsername();
            final int rights = state.rightsOf(name, a.getPassword() == null ? "" : a.getPassword());
            MajorStandIn.log("ftp login %s: %s", name, rights < 0 ? "refused" : "ok");
            if (rights < 0) {
                throw new AuthenticationFailedException("unknown user or wrong password");
            }
            final BaseUser user = new BaseUser();
            user.setName(name);
            user.setHomeDirectory(state.dataDir().toString());
            final List<Authority> authorities = new ArrayList<>();
            authorities.add(new ConcurrentLoginPermission(0, 0));
            if ((rights & SysFile.RIGHT_ADMIN) != 0) {
                authorities.add(new WritePermission());
            }
            user.setAuthorities(authorities);
            return user;
        }

        @Override
        public User getUserByName(final String username) {
            return null;
        }

        @Override
        public String[] getAllUserNames() {
            return new String[0];
        }

        @Override
        public void delete(final String username) throws FtpException {
            throw new FtpException("users are kept in config.sys");
        }

        @Override
        public void save(final User user) throws FtpException {
            throw new FtpException("users are kept in config.sys");
        }

        @Override
        public boolean doesExist(final String username) {
            return false;
        }

        @Override
        public String getAdminName() {
            return "admin";
        }

        @Override
        public boolean isAdmin(final String username) {
            return false;
        }
    }
}
