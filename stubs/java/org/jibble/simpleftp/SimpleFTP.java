/*
 * Stand-in for the outside SimpleFTP client, which is not served by any registry: a small working
 * FTP client written from what EnquiryActivity.FTPImage calls (connect, bin, cwd, stor,
 * disconnect). It speaks plain FTP over a socket and sends files through a passive data
 * connection.
 */
package org.jibble.simpleftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * An FTP client on one control socket that connect opens and signs in on, and disconnect closes;
 * stor sends each file over a passive data socket.
 */
public class SimpleFTP {
    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;

    public synchronized void connect(String host, int port, String user, String pass) throws IOException {
        if (socket != null) {
            throw new IOException("SimpleFTP is already connected. Disconnect first.");
        }
        socket = new Socket(host, port);
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        writer = new PrintWriter(socket.getOutputStream(), true);
        expect(readReply(), "220");
        send("USER " + user);
        String reply = readReply();
        // Unlike the published SimpleFTP client, which throws unless USER gets 331, a 230 reply
        // here counts as signed in without sending PASS.
        if (reply.startsWith("331")) {
            send("PASS " + pass);
            reply = readReply();
        }
        expect(reply, "230");
    }

    public synchronized void disconnect() throws IOException {
        try {
            send("QUIT");
        } finally {
            socket.close();
            socket = null;
        }
    }

    public synchronized boolean cwd(String dir) throws IOException {
        send("CWD " + dir);
        return readReply().startsWith("250");
    }

    public synchronized boolean bin() throws IOException {
        send("TYPE I");
        return readReply().startsWith("200");
    }

    public synchronized boolean stor(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return stor(in, file.getName());
        }
    }

    public synchronized boolean stor(InputStream in, String filename) throws IOException {
        send("PASV");
        String reply = readReply();
        expect(reply, "227");
        String[] parts = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
        String host = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
        int port = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
        send("STOR " + filename);
        try (Socket data = new Socket(host, port)) {
            expect(readReply(), "150");
            OutputStream out = data.getOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return readReply().startsWith("226");
    }

    private void send(String line) throws IOException {
        if (socket == null) {
            throw new IOException("SimpleFTP is not connected.");
        }
        writer.print(line + "\r\n");
        writer.flush();
    }

    /** Reads one reply, skipping the lines of a multi-line one, and returns its last line. */
    private String readReply() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("SimpleFTP lost the connection.");
        }
        if (line.length() > 3 && line.charAt(3) == '-') {
            String code = line.substring(0, 3) + " ";
            while (line != null && !line.startsWith(code)) {
                line = reader.readLine();
            }
        }
        return line;
    }

    private static void expect(String reply, String code) throws IOException {
        if (reply == null || !reply.startsWith(code)) {
            throw new IOException("SimpleFTP received an unknown response: " + reply);
        }
    }
}
