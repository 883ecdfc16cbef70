/*
 * Serves the sign-up page by forwarding each incoming request to the static signup.html resource.
 */
package com.me.bmp.webclient.signup;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignUpServlet extends HttpServlet
{
	/**
	 * Overriding service instead of doGet sends GET, POST and every other HTTP method to the same
	 * forward.
	 */
	@Override
	protected void service(HttpServletRequest req,HttpServletResponse resp) throws ServletException,IOException
	{
		RequestDispatcher rd = req.getRequestDispatcher("/html/signup.html");
		rd.forward(req, resp);
	}
}
