/*
 * Stand-in for the KVM matrix switch: its FTP server, which the tool's common.ftp.FtpSupport
 * (commons-net, port 21) uses for firmware and configuration files. Served by Apache FtpServer on
 * the stand-in's data directory; logins are checked against the users of the active matrix
 * configuration, and only users with the administrator right may write. Replaces the matrix's FTP
 * service.
 */
package de.welberen.draco.stubs.devices.matrix;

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

final class FtpStandIn implements Closeable {

    private final FtpServer server;

    FtpStandIn(final MatrixState state, final InetAddress bind, final int port) throws FtpException {
        final ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(bind.getHostAddress());
        listener.setPort(port);
        final FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new MatrixUsers(state));
        server = factory.createServer();
        server.start();
    }

    @Override
    public void close() {
        server.stop();
    }

    private static final class MatrixUsers implements UserManager {
        private final MatrixState state;

        MatrixUsers(final MatrixState state) {
            this.state = state;
        }

        @Override
        public User authenticate(final Authentication authentication) throws AuthenticationFailedException {
            if (!(authentication instanceof UsernamePasswordAuthentication)) {
                throw new AuthenticationFailedException("only user and password logins");
            }
            final UsernamePasswordAuthentication a = (UsernamePasswordAuthentication) authentication;
            final String name = a.getUsername() == null ? "" : a.getUsername();
            final String pwd = a.getPassword() == null ? "" : a.getPassword();
            final int rights;
            synchronized (state) {
                rights = state.config().rightsOf(name.getBytes(Frames.CHARSET), pwd.getBytes(Frames.CHARSET));
            }
            MatrixStandIn.log("ftp login %s: %s", name, rights < 0 ? "refused" : "ok");
            if (rights < 0) {
                throw new AuthenticationFailedException("unknown user or wrong password");
            }
            final BaseUser user = new BaseUser();
            user.setName(name);
            user.setHomeDirectory(state.dataDir().toString());
            final List<Authority> authorities = new ArrayList<>();
            authorities.add(new ConcurrentLoginPermission(0, 0));
            if ((rights & 0x20) != 0) {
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
            throw new FtpException("users are kept in the matrix configuration");
        }

        @Override
        public void save(final User user) throws FtpException {
            throw new FtpException("users are kept in the matrix configuration");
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
