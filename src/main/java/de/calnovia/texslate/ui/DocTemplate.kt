package de.calnovia.texslate.ui

/** A built-in template: its title in the library and its file under assets/. */
data class DocTemplate(val title: String, val asset: String)

/** The templates shipped with the app. */
val builtInTemplates = listOf(
    DocTemplate("Article", "templates/article.tex"),
    DocTemplate("Letter", "templates/letter.tex"),
    DocTemplate("Presentation", "templates/beamer.tex"),
)
