package de.calnovia.texslate.ui

// Texts of the editor screen: the start samples, the new-document template and the pattern that
// finds references to other files.

// The German and English samples share their structure line for line; only the author
// line, the comment line and the prose differ.
internal val sampleTextDe = (
    "\\documentclass{article}\n"
    + "\\usepackage{amsmath}\n"
    + "\n"
    + "\\title{TeXslate}\n"
    + "\\author{Auf dem Tablet geschrieben}\n"
    + "\n"
    + "\\begin{document}\n"
    + "\\maketitle\n"
    + "\n"
    + "% Ein Kommentar: alles ab Prozentzeichen ist grau.\n"
    + "Willkommen bei \\textbf{TeXslate}! Inline-Mathe: \$E = mc^2$.\n"
    + "\n"
    + "\\begin{equation}\n"
    + "    \\int_0^\\infty e^{-x^2}\\,\\mathrm{d}x = \\frac{\\sqrt{\\pi}}{2}\n"
    + "\\end{equation}\n"
    + "\n"
    + "\\begin{itemize}\n"
    + "    \\item Editor mit LaTeX-Syntax-Highlighting\n"
    + "    \\item Lokaler Compile via Tectonic\n"
    + "    \\item PDF-Vorschau nebenan\n"
    + "\\end{itemize}\n"
    + "\n"
    + "\\end{document}"
)

internal val sampleTextEn = (
    "\\documentclass{article}\n"
    + "\\usepackage{amsmath}\n"
    + "\n"
    + "\\title{TeXslate}\n"
    + "\\author{Written on the tablet}\n"
    + "\n"
    + "\\begin{document}\n"
    + "\\maketitle\n"
    + "\n"
    + "% A comment: everything after a percent sign is grey.\n"
    + "Welcome to \\textbf{TeXslate}! Inline math: \$E = mc^2$.\n"
    + "\n"
    + "\\begin{equation}\n"
    + "    \\int_0^\\infty e^{-x^2}\\,\\mathrm{d}x = \\frac{\\sqrt{\\pi}}{2}\n"
    + "\\end{equation}\n"
    + "\n"
    + "\\begin{itemize}\n"
    + "    \\item Editor with LaTeX syntax highlighting\n"
    + "    \\item Local compile via Tectonic\n"
    + "    \\item PDF preview alongside\n"
    + "\\end{itemize}\n"
    + "\n"
    + "\\end{document}"
)

// The smallest document that still has both a preamble and a body.
internal val emptyTemplate = (
    "\\documentclass{article}\n"
    + "\n"
    + "\\begin{document}\n"
    + "\n"
    + "\\end{document}"
)

// The four backslashes in the literal become an escaped backslash in the pattern, so
// a match starts at a literal backslash. The trailing \b lets \includegraphics match even
// though include is tried first, and stops \inputs from matching.
internal val includeCommandPattern = Regex(
    "\\\\(input|include|includeonly|subfile|subfileinclude|import|subimport|"
    + "includegraphics|bibliography|addbibresource|addglobalbib)\\b"
)
